package com.dalrofen.tinyapple;

import org.json.JSONObject;

class FileChooserRunnable implements Runnable {

    final FileChooserResponseListener chooser;
    final String result;

    FileChooserRunnable(FileChooserResponseListener chooser, String result) {
        this.chooser = chooser;
        this.result = result;
    }

    /**
     * WebView calls such as evaluateJavascript must be made on the UI thread.
     */
    @Override
    public void run() {
        // 파일 선택 결과 값을 자바스크립트 콜백으로 전달한다. (문자열 리터럴로 안전하게 이스케이프)
        chooser.fileChooser.webView.evaluateJavascript("dalrofen_fileChooser_callback(" + JSONObject.quote(String.valueOf(result)) + ")", null);
    }
}
