package hk.com.quavonex.netzhome.Api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import start.AppTest;

/** How a reply reaches the caller: resCode "200" to onSuccess, any other code or no reply to onFail. */
public class RetrofitAPITest extends AppTest {
    private String result;

    private String login(String password) {
        result = null;
        RetrofitAPI.login("alice@example.com", password, "", new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                result = "onSuccess";
            }

            @Override
            public void onFail(String code) {
                result = "onFail " + code;
            }
        });
        for (int i = 0; i < 100 && result == null; i++) app.settle(50);
        return result;
    }

    @Test
    public void repliesAreRoutedByTheirResCode() {
        assertEquals("onSuccess", login("alice123"));
        assertEquals("onFail 403", login("wrong"));
        cloud.stop();
        assertEquals("onFail 500", login("alice123"));
    }
}
