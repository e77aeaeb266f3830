/*
 * Checks which callback each TVOD API result reaches. Recorder extends TvodConnectAPICallback and
 * also implements OnApiSuccessListener, adding a label to the shared results list for each
 * callback. next() runs the main looper until a label arrives and removes the oldest, so each
 * assertion consumes one result in arrival order. The first test drives sign-in, logout and an
 * entitlement request against the stub backend; the second passes hand-made responses straight to
 * onResponse.
 */
package core2.maz.com.core2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.responsemodel.Entitlements;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.features.tvod.TvodApiService;
import core2.maz.com.core2.features.tvod.TvodConnectAPICallback;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/** Each TVOD result reaches the callback that TvodConnectAPICallback maps it to. */
@RunWith(RobolectricTestRunner.class)
public class TvodApiManagerTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list that all
     * of its Recorders share.
     */
    private final List<String> results = new ArrayList<>();

    /** Records which callback each result reached. */
    private class Recorder<T> extends TvodConnectAPICallback<T> implements OnApiSuccessListener {
        /**
         * Both success forms record the same label, so the assertions do not tell them apart.
         */
        public void onSuccess(T body) { results.add("success"); }
        public void onSuccess() { results.add("success"); }
        public void onError(String error) { results.add("error:" + error); }
        public void onError() { results.add("error"); }
        public void onAuthorizationFailed() { results.add("authorization"); }
    }

    /**
     * If nothing arrives within idleUntil's ten-second cap, the list is still empty and remove(0)
     * throws, failing the test.
     */
    private String next() throws InterruptedException {
        TestSupport.idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
        // After the feed is loaded, each test starts signed out.
        TvodApiManager.clearSession();
    }

    @Test
    public void aWrongPasswordIsAnInvalidLoginAndLogoutSucceedsOnItsEmptyAnswer() throws Exception {
        TvodApiManager.signIn("ann@example.com", "wrong", new Recorder<>());
        assertEquals("error:Invalid email or password.", next());
        TvodApiManager.signIn("ann@example.com", "ann-pass-1", new Recorder<>());
        assertEquals("success", next());
        // The token is kept before logout so it can be restored afterwards as a session the server
        // has already ended.
        String token = PersistentManager.getTvodToken();
        TvodApiManager.logout(new Recorder<>());
        assertEquals("success", next());

        // A device still holding the ended session gets a 401 on a GET: the session is dropped.
        PersistentManager.setTvodToken(token);
        TvodApiManager.getEntitlement(new Recorder<>());
        assertEquals("error", next());
        assertFalse(TvodApiManager.isLoggedIn());
    }

    @Test
    public void otherFailuresBecomeTheMessageOfTheirErrorBody() throws Exception {
        // The call object here only serves as the onResponse argument; every response checked
        // below is built by the test.
        TvodApiService api = MazConnectAPIClient.retrofit(AppConstants.backendUrl() + "/").create(TvodApiService.class);
        Call<List<Entitlements>> get = api.getEntitlements(AppConstants.getBaseUrlTvOd() + "/v1/entitlements", "");
        // Each pair is a 422 error body and the message expected from it: an error string as is,
        // an email error as its text alone, other field errors prefixed by the field name with an
        // array value in JSON form, and an unparsable body as the generic message.
        String[][] cases = {
                {"{\"error\":\"Unknown bundle\"}", "Unknown bundle"},
                {"{\"errors\":{\"email\":\"has already been taken\"}}", "has already been taken"},
                {"{\"errors\":{\"app\":[\"is not active\"]}}", "app [\"is not active\"]"},
                {"{\"errors\":{\"app_id\":\"is missing\"}}", "app_id is missing"},
                {"not json", "Something went wrong. Please try again."}};
        for (String[] c : cases) {
            new Recorder<List<Entitlements>>().onResponse(get, Response.error(422, ResponseBody.create(MediaType.get("application/json"), c[0])));
            assertEquals("error:" + c[1], next());
        }
        // An empty 2xx answer is a success only for the sign-in family of POSTs.
        new Recorder<List<Entitlements>>().onResponse(get, Response.success(null));
        // Response.success(null) has code 200 and no body; for this GET the callback reports an
        // error labelled with that code.
        assertEquals("error:200", next());
    }
}
