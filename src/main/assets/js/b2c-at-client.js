/*
 * Placeholder: b2c-at-client.js is the content server's page-side client script, which can't be had here (no
 * registry serves it). LocalMainActivity copies this file to /data/data/com.bysf.client/jquery/ with jQuery and
 * Zepto; the web pages that would load it get this empty script instead.
 */
