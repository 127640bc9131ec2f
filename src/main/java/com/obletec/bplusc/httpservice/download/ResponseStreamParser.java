/*
 * Parses a boundary-delimited response stream and saves each part's body to a file. parseStream
 * reads the input one byte at a time, treats each byte as a char, and passes every line ending in
 * '\n' to processLine. processLine runs a state machine: it waits for a line equal to boundary,
 * collects headers until a blank line, then copies Content-Length bytes straight from the same
 * input into a file. It then hands the owner a bundle naming that file and returns to waiting for
 * the boundary. boundary must be set before parseStream, since processLine compares it against
 * every line.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;

import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.AppInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTag;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class ResponseStreamParser {
	ParseState state;
	public String boundary;
	private Map<String, String> headers;
	private String contentType;
	private String contentLength;
	private String contentUrl;
	final HttpResponseTask owner;
	InputStream input;
	StringBuffer lineBuffer;
	
	ResponseStreamParser(HttpResponseTask owner) {
		this.owner = owner;
		this.state = ParseState.PARSE_BOUNDARY;
		this.headers = new HashMap<String, String>();
	}

	/**
	 * Returns true when the line was consumed and the line buffer can be reset. Returns false
	 * after a body has been written. In PARSE_DATA the line argument is unused, so it may be null.
	 */
	final boolean processLine(String line) throws IOException {
		switch (state) {
		case PARSE_BOUNDARY:
		{
			// Trimming removes the '\r' of a CRLF line end, so "--b\r" matches a boundary of
			// "--b".
			if (boundary.equals(line.trim())) {
				headers.clear();
				state = ParseState.PARSE_HEADS;
				return true;
			}

			// Any other line before the boundary (a preamble or the line end after a body) is
			// skipped.
			return true;
		}
		case PARSE_HEADS:
		{
			line = line.trim();
			if(line.length() > 0)
			{
				// The value is every piece after the first colon joined without those colons, without
				// the spaces around it. Header names are looked up case-sensitively below.
				String[] lineStrings = line.split(":");
				StringBuffer buffer = new StringBuffer();
				if(lineStrings.length >= 2)
				{
					for (int i = 1; i < lineStrings.length; i++) {
						buffer.append(lineStrings[i]);
					}
					headers.put(lineStrings[0], buffer.toString().trim());
				}
				return true;
			}
			else if(line.length() <= 0)
			{
				this.contentLength = this.headers.get("Content-Length");
				this.contentType = this.headers.get("Content-Type");
				this.contentUrl = this.headers.get("Content-URL");
				this.state = ParseState.PARSE_DATA;
			
				return true;
			}
		}
		case PARSE_DATA:
		{
			boolean isXML = false;
			String suffix ="";
			// "image/jpeg" yields ".jpeg". "application/xml" or a type without '/' yields no
			// suffix.
			String[] types = this.contentType == null ? null : this.contentType.split("/");
			
			if(types != null && types.length > 1 && !types[1].equalsIgnoreCase("xml"))
            {
                suffix = "." + types[1];
            }
			String downloadLacation = "";
			String uniqueName = "";
			// Without a Content-URL header the image gets a random name
			if(contentUrl == null)
				uniqueName = String.valueOf((int)(10000000 * Math.random()));
			else
				uniqueName = AppContext.nameFromUrl(contentUrl,null);
			// Only the exact "application/xml" sets isXML. Other types, such as "text/xml", take
			// the last branch.
			if(this.contentType != null && this.contentType.equals("application/xml"))
			{
				isXML = true;

				downloadLacation = StorageUtil.getResponseCacheDir() + AppContext.nameFromId(this.owner.taskId) + suffix;
			
				File file = new File(StorageUtil.getResponseCacheDir());
				if(!file.exists()){
					file.mkdirs();
				}
			}
            else if(this.contentType != null && this.contentType.equals("image/png")){	
            	isXML = false;
            	// PNG parts go to a fixed images directory under the name built above, without the
            	// suffix.
            	downloadLacation = "/data/data/com.bysf.client/cache/images/" + uniqueName;
            	File file = new File("/data/data/com.bysf.client/cache/images/");
				if(!file.exists()){
					file.mkdirs();
				}
			}else{
				isXML = false;
				downloadLacation = StorageUtil.getResponseCacheDir() + AppContext.nameFromId(this.owner.taskId) + suffix;
            	
            	File file = new File(StorageUtil.getResponseCacheDir());
				if(!file.exists()){
					file.mkdirs();
				}
			}
					
			File f = new File(downloadLacation);
			if(!f.exists())
				f.createNewFile();

			FileOutputStream fileOutput = null;
			try
			{
				fileOutput = new FileOutputStream(f,false);

				// total is the part's byte count. It must parse as an int.
				int total = Integer.parseInt(this.contentLength);

				int count = 0;

				byte[] buffer = new byte[8192];
				int bufferLen = buffer.length;
				int data = 0, offset = 0;

				while (true)
				{
					// Reads never ask past total, so the bytes that follow the body stay in the
					// stream for line parsing. Example: with total 10000 and full reads, the first
					// read takes 8192 bytes and the second takes 1808. With total 0, a read of
					// length 0 returns 0 and the loop ends.
					if(total - count < bufferLen)
					{
						data = this.input.read(buffer, 0, total - count);
						if(data == -1)
							break;
						else
							fileOutput.write(buffer, 0, data);
					}
					else
					{
						data = this.input.read(buffer, 0, buffer.length);
						if(data == -1)
							break;
						fileOutput.write(buffer, 0, data);
					}
					
					count += data;
					
					if(count >= total)
						break;
				}
			}
			finally
			{
				try
				{
					if(fileOutput != null)
						fileOutput.close();
				}
				catch (IOException e)
				{
					   if(e!=null){
                           
                           e.printStackTrace();
                           String retCode =AppInfo.errorCodePrefix+(AppInfo.errorCodeBase+7005); 
                           ErrorReporter.getInstance().report(AppContext.getContext(), new EventTag("Service", retCode), null, e);
					   }
				}
			}

			this.owner.responseExtras.putString("filename", f.getPath());
			this.owner.responseExtras.putBoolean("isXML", isXML);
			
			// The owner receives a clone, so later puts on responseExtras do not change the
			// delivered bundle.
			Bundle bundle = (Bundle)this.owner.responseExtras.clone();
			
			this.owner.deliverResult(bundle);
			
			// Back to PARSE_BOUNDARY so the next part in the same stream is parsed.
			state = ParseState.PARSE_BOUNDARY;
			return false;
		}
		}

		return false;
	}
	

	void parseStream(InputStream input) {
		this.input = input;
		lineBuffer = new StringBuffer();

		try {
			int r = 0;

			while (true) {
				// Each byte becomes one char, so a multi-byte header character is split into
				// several chars.
				r = this.input.read();
				
				if (r == -1) {
					break;
				} else {
					char c = (char) r;

					if (c == '\n') {
						if(processLine(lineBuffer.toString()))
						{
							// The header-ending blank line switches to PARSE_DATA, and the body is
							// read right away from the same input rather than line by line.
							if(state == ParseState.PARSE_DATA)
							{
								processLine(null);
							}
							lineBuffer = new StringBuffer();
						}
					} else {
						lineBuffer.append(c);
					}
				}
			}
		} catch (IOException e) {
			
			   if(e!=null){					   
					e.printStackTrace();
					// A read failure marks the owner's result "-1", notifies failure and reports
					// error code errorCodeBase+7005.
					this.owner.resultCode = "-1";
					this.owner.notifyFailure();
					String retCode =AppInfo.errorCodePrefix+(AppInfo.errorCodeBase+7005); 
					ErrorReporter.getInstance().report(AppContext.getContext(), new EventTag("Service", retCode), null, e);
			   }
		} finally {
			try {
				if(input!= null)
					input.close();
			} catch (IOException e) {
				if(e!= null){
					
					e.printStackTrace();
					String retCode =AppInfo.errorCodePrefix+(AppInfo.errorCodeBase+7005); 
					ErrorReporter.getInstance().report(AppContext.getContext(), new EventTag("Service", retCode), null, e);
				}
			}
		}
	}
}
