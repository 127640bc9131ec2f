(function(){if(typeof pressGoBack=='function'){pressGoBack();}else if(window.history.length>1){window.history.back();}else{window.FilterJSInterface.finishPage();}})();
