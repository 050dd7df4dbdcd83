/*
 * Android test case that posts a short string through HttpPointsCollector, using network
 * conditions that always permit sending. It logs each feedback message and the final status code.
 * HttpSettings is initialised before the call so that postData has a URL to send to. There are no
 * assertions, so the status is only logged.
 */
package com.BRADALOR.Lib.Http;

import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.iFeedbackSink;

public class HttpPointsCollectorTest extends AndroidTestCase {

    private HttpPointsCollector hpc;

    private iFeedbackSink _feedback = new iFeedbackSink(){

        @Override
        public int onFeedback(int type, String message, boolean b, Object obj) {
            Log.i(getName(), "retrun message is: "+message);
            return 0;
        }
    };

    /**
     * Both checks return true, so postData always proceeds to the upload.
     */
    private iNetworkConditions _networkConditions = new iNetworkConditions(){

        @Override
        public boolean isNetworkAllowed() {
            return true;
        }

        @Override
        public boolean isRadioSignalAcceptable() {
            return true;
        }

      };

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        hpc = new HttpPointsCollector(_feedback);
    }

    public void testPostData() throws Exception {
        String s = "This is a very very very long data...";
        HttpSettings.initialize("test");
        // 12345 is positive, so it is sent unchanged as the baseid header.
        int status = hpc.postData("test.txt", s.getBytes(), 12345, _networkConditions);
        Log.i(getName(), "retrun status code is: "+status);
    }

}
