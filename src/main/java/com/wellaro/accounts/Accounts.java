/*
 * Signs the player in with Google Play Games, Facebook and Twitch, and reports the outcomes by
 * appending device events to a queue supplied by the caller. It relies on the activity forwarding
 * onStart, onResume, onStop and onActivityResult. Start and stop connect and disconnect the Games
 * client, and results are routed by request code to Play Services error resolution, the Twitch web
 * view or the Facebook callback manager. A store player id may be requested before or after the
 * Games client settles, so two flags record the request and the completion, and whichever happens
 * second queues the event.
 */
package com.wellaro.accounts;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventFacebookLoginCancel;
import com.wellaro.deviceevents.EventFacebookLoginError;
import com.wellaro.deviceevents.EventFacebookLoginResult;
import com.wellaro.deviceevents.EventStorePlayerId;
import com.wellaro.deviceevents.EventTwitchLoginCancel;
import com.wellaro.deviceevents.EventTwitchLoginResult;
import com.wellaro.piratearena.RoborangersActivity;
import com.wellaro.piratearena.TwitchLoginWebView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    /**
     * Matches Activity.RESULT_OK (-1); any other code from the resolution flow is treated as a
     * failed Google sign-in.
     */
    private static final int RESULT_OK = -1;
    /**
     * These request codes let onActivityResult tell the Play Services resolution and the Twitch
     * login apart; any other code is handed to the Facebook callback manager.
     */
    private static final int REQUEST_RESOLVE_ERROR = 10;
    private static final int REQUEST_TWITCH_LOGIN = 54321;
    /**
     * These result codes are checked for the Twitch request. Only success with a non-null result
     * intent yields a login result; fail and cancel both queue a cancel event.
     */
    public static final int RESULT_TWITCH_SUCCESS = 0;
    public static final int RESULT_TWITCH_FAIL = 1;
    public static final int RESULT_TWITCH_CANCEL = 2;
    /**
     * These are intent extra keys: the state is sent to the Twitch web view, and the authorization
     * code is read back from its result intent.
     */
    public static final String TWITCH_LOGIN_STATE = "twitch_login_state";
    public static final String TWITCH_LOGIN_CODE = "twitch_login_code";

    private final RoborangersActivity mActivity;
    private final List<DeviceEvent> mDeviceEventQueue;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set once the game asks for the store player id and never cleared, so every later connection
     * or failure queues another player id event.
     */
    private boolean hasRequestForPlayerId = false;
    /**
     * True once the Games client has either connected or failed without a retry; playerId is only
     * meaningful after that.
     */
    private boolean finishedAuthenticating = false;
    /**
     * Stops a second resolution from starting while one is under way; it is cleared when a
     * REQUEST_RESOLVE_ERROR result reaches onActivityResult.
     */
    private boolean mResolvingError = false;
    private String playerId;
    private CallbackManager callbackManager;

    /**
     * The email permission backs the Graph request below, whose callback reads the email field.
     */
    private static String[] fbPermissions = {"public_profile", "email", "user_friends"};


    public Accounts(RoborangersActivity activity, List<DeviceEvent> deviceEventQueue) {
        mActivity = activity;
        mDeviceEventQueue = deviceEventQueue;
        // Facebook login results reach the callback registered below only after onActivityResult
        // passes them to this manager.
        callbackManager = CallbackManager.Factory.create();

        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Successful facebook login. Fetch the rest (user's email)
                        final AccessToken token = loginResult.getAccessToken();

                        // The login result carries only a token, so id and email come from an
                        // asynchronous Graph "me" request, and the result event is queued in its
                        // callback.
                        GraphRequest request = GraphRequest.newMeRequest(
                                token,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A missing email or id makes getString throw, and the
                                        // login is then reported as a cancel rather than an error.
                                        try {
                                            String email = object.getString("email");
                                            String id = object.getString("id");
                                            mDeviceEventQueue.add(new EventFacebookLoginResult(id, email, token.getToken()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            mDeviceEventQueue.add(new EventFacebookLoginCancel());
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,friends");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        mDeviceEventQueue.add(new EventFacebookLoginCancel());
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Clears the current Facebook access token, then reports the exception
                        // message.
                        AccessToken.setCurrentAccessToken(null);
                        mDeviceEventQueue.add(new EventFacebookLoginError(exception.getMessage()));
                    }
                });
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void loginWithStore() {
    }
    public void logoutWithStore() {
        Log.d("Vertigo", "[Accounts] Logout With Store called");
    }

    public void loginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(fbPermissions));
    }

    public void loginWithTwitch(String state) {
        Intent intent = new Intent(mActivity, TwitchLoginWebView.class);
        intent.putExtra(TWITCH_LOGIN_STATE, state);

        // The web view's result comes back through onActivityResult under REQUEST_TWITCH_LOGIN.
        mActivity.startActivityForResult(intent, REQUEST_TWITCH_LOGIN);
    }

    /**
     * If authentication has already finished, the event is queued now. Otherwise onConnected,
     * onConnectionFailed or the resolution result queues it later.
     */
    public void requestNativeStorePlayerId() {
        hasRequestForPlayerId = true;
        if (finishedAuthenticating) {
            sendPlayerIdEvent();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            Log.i("Vertigo", "Google API client connect error: " + resultCode);
            // The resolution has ended, so a later connection failure starts a new one.
            mResolvingError = false;
            // A successful resolution retries the connection; any other result ends authentication
            // with an empty player id.
            if (resultCode == RESULT_OK)
                mGoogleApiClient.connect();
            else {
                finishedAuthenticating = true;
                playerId = "";
                if (hasRequestForPlayerId)
                    sendPlayerIdEvent();
            }
        } else if (requestCode == REQUEST_TWITCH_LOGIN) {
            if (resultCode == RESULT_TWITCH_SUCCESS && data != null) {
                String authorizationCode = data.getStringExtra(TWITCH_LOGIN_CODE);
                Log.d("Vertigo", "[Accounts] got twitch code");
                mDeviceEventQueue.add(new EventTwitchLoginResult(authorizationCode));
            } else {
                // treat both failure and cancellation as the same
                Log.d("Vertigo", "[Accounts] got twitch result: " + resultCode);
                mDeviceEventQueue.add(new EventTwitchLoginCancel());
            }
        } else {
            // Any other request code is treated as Facebook's and forwarded so the registered
            // login callback fires.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        mGoogleApiClient.connect();
    }

    public void onResume() {
        // Checked on each resume so that a user-resolvable Play Services problem gets its dialog.
        checkGooglePlayServicesAvailable();
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Returns false and shows a dialog only for errors the user can fix; success and
     * non-resolvable errors both return true.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    /**
     * Builds and shows the dialog on the UI thread. The dialog carries REQUEST_RESOLVE_ERROR, so
     * its outcome returns through onActivityResult, and a null dialog falls back to a toast.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, connectionStatusCode,
                        REQUEST_RESOLVE_ERROR);
                if (dialog == null) {
                    Log.e("Vertigo", "Couldn't get GoogleApiAvailability.getInstance().getErrorDialog");
                    Toast.makeText(mActivity, "incompatible version of Google Play Services", Toast.LENGTH_LONG).show();
                } else {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else {
            // Set before either branch runs; only a REQUEST_RESOLVE_ERROR result in
            // onActivityResult clears it again.
            mResolvingError = true;
            if (result.hasResolution()) {
                try {
                    // Launches the Play Services resolution screen; its result arrives in
                    // onActivityResult with REQUEST_RESOLVE_ERROR.
                    result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // No resolution is available, so the error dialog is shown and authentication ends
                // at once.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGooglePlayServicesAvailabilityErrorDialog(result.getErrorCode());
                    }
                });
                playerId = ""; // empty playerId signifies error
                finishedAuthenticating = true;
                if (hasRequestForPlayerId)
                    sendPlayerIdEvent();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Called whenever the API client is connected.
        playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        // Marking completion lets a later requestNativeStorePlayerId queue the id immediately.
        finishedAuthenticating = true;

        Log.i("Vertigo", "Google API client connected");
        if (hasRequestForPlayerId)
            sendPlayerIdEvent();

        // Runs on every connection, including reconnects after a suspension or a resolution.
        mActivity.onGoogleApiClientConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        mGoogleApiClient.connect();
    }

    /**
     * Queues whatever playerId holds at that moment, which is an empty string after a failure.
     */
    private void sendPlayerIdEvent() {
        mDeviceEventQueue.add(new EventStorePlayerId(playerId));
    }

}
