package hk.com.quavonex.netzhome.Api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import start.AppTest;

/** How a reply reaches the caller: no reply goes to onFail as "500" (resCode 200 and others: the login test). */
public class RetrofitAPITest extends AppTest {
    private String result;

    @Test
    public void noReplyReachesOnFailAs500() {
        cloud.stop();
        RetrofitAPI.login("alice@example.com", "alice123", "", new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                result = "onSuccess";
            }

            @Override
            public void onFail(String code) {
                result = "onFail " + code;
            }
        });
        until(5000, () -> result != null);
        assertEquals("onFail 500", result);
    }
}
