/*
 * Drives sign-in, registration, account binding, profile, password and logout calls against the
 * backend. Each public method builds a request through RequestFactory and passes the asynchronous
 * reply to one of three shared handlers. Login-type calls use handleLoginRequest, which parses a
 * LoginResponse, stores the resulting Account in SharedPreferencesManager, starts a device log and
 * reports to a LoginListener. Other calls use handleSimpleRequest, which reports failures itself
 * and returns a flag so the caller can store extra state and send its own success message. The
 * stored tokens, user ids and PlayNow flag in SharedPreferencesManager are the shared state read
 * before most requests.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoginResponse;
import com.garvitia.android.manager.util.FBUtils;
import com.garvitia.android.manager.util.GGUtils;
import com.garvitia.android.model.Account;

public class AccountManager {
    /**
     * Log tag used by every ILog call in this class.
     */
    private final String TAG = "Indo.AM";

    /**
     * Lazily created single instance; onDestroy clears it so that the next getInstance builds a
     * new one.
     */
    private static AccountManager mSingletonInstance = null;

    private AccountManager() {

    }

    /**
     * Creates the instance on the first call, or on the first call after onDestroy has reset it.
     */
    public static AccountManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new AccountManager();
        }
        return mSingletonInstance;
    }

    /**
     * Guest login with username and password. aPassword is carried into handleLoginRequest so that
     * it is set on the Account before that account is stored.
     */
    public void doLogin(final Activity aActivity, final String aUsername, final String aPassword, final LoginListener aListener) {
        RequestFactory.getInstance(aActivity).postGuestLoginRequest(aUsername, aPassword, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doLogin");
                ILog.d(TAG, "StatusCode : " + statusCode);
                ILog.d(TAG, "Response : " + bytes);

                handleLoginRequest(statusCode, bytes, aPassword, aActivity, aListener);
            }
        });
    }

    /**
     * Registration finishes exactly like a login: on success the new account is stored and passed
     * to the listener. aEmail only goes into the request.
     */
    public void doRegisterGarvitia(final Activity aActivity, final String aUsername, final String aPassword, String aEmail, final LoginListener aListener) {
        RequestFactory.getInstance(aActivity).postRegisterGarvitiaRequest(aUsername, aPassword, aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doRegisterGarvitia");

                handleLoginRequest(statusCode, bytes, aPassword, aActivity, aListener);
            }
        });
    }

    /**
     * If either the stored PlayNow token or the stored PlayNow user id is non-empty, the existing
     * PlayNow user is read back. A new PlayNow user is registered only when both are null or
     * empty. Example: an empty token with user id "42" still takes the read path. No password is
     * kept, so null is passed.
     */
    public void doPlayNowLogin(final Activity aActivity, final LoginListener aListener) {
        String lastPlayNowToken = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
        String lastPlayNowUserId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();

        if ((lastPlayNowToken != null && !lastPlayNowToken.isEmpty()) || (lastPlayNowUserId != null && !lastPlayNowUserId.isEmpty())) {
            RequestFactory.getInstance(aActivity).postReadUserPlayNowDataRequest(lastPlayNowUserId, lastPlayNowToken, new RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int statusCode, byte[] bytes) {
                    handleLoginRequest(statusCode, bytes, null, aActivity, aListener);
                }
            });
        } else {
            RequestFactory.getInstance(aActivity).postRegisterPlayNowRequest(new RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int statusCode, byte[] bytes) {
                    handleLoginRequest(statusCode, bytes, null, aActivity, aListener);
                }
            });
        }
    }

    /**
     * Uses the regular stored id and token, not the PlayNow ones. The reply goes to
     * handleCheckLoginRequest, so the listener hears only of success and nothing is written to
     * preferences.
     */
    public void doCheckLogin(final Activity aActivity, final LoginListener aListener) {
        String lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postReadUserDataRequest(lastUserId, lastToken, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doCheckLogin");
                handleCheckLoginRequest(statusCode, bytes, aActivity, aListener);
            }
        });
    }

    /**
     * Sends the same request as doCheckLogin but routes the reply through handleLoginRequest.
     * Failures are therefore reported, and the refreshed account is stored with a null password.
     */
    public void doReadUserData(final Activity aActivity, final LoginListener aListener) {
        String lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postReadUserDataRequest(lastUserId, lastToken, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doReadUserData");
                handleLoginRequest(statusCode, bytes, null, aActivity, aListener);
            }
        });
    }

    /**
     * On success the stored password is replaced with aNewPassword, and then the listener gets
     * code 1. On any failure handleSimpleRequest has already sent -1 and no password is stored.
     */
    public void doChangePassword(final Activity aActivity, String aOldPassword, final String aNewPassword, final RequestListener aListener) {
        String lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postChangePasswordRequest(lastUserId, lastToken, aOldPassword, aNewPassword, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doChangePassword");
                boolean result = handleSimpleRequest(statusCode, bytes, aNewPassword, aActivity, aListener);

                if (result) {
                    SharedPreferencesManager.getInstance(aActivity).setLastPassword(aNewPassword);

                    aListener.onRequestComplete(1, "Password successfully changed");
                }
            }
        });
    }

    /**
     * Identifies the user by the stored user id and username rather than by a token.
     */
    public void doUpdateProfile(final Activity aActivity, String aName, String aEmail, String aPhone, String aBirthDate, String aGender, String aAddress, String aCity, String aPostalCode, final RequestListener aListener) {
        String lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        String lastUsername = SharedPreferencesManager.getInstance(aActivity).getLastUsername();

        RequestFactory.getInstance(aActivity).postUpdateProfileRequest(lastUserId, lastUsername, aName, aEmail, aPhone, aBirthDate, aGender, aAddress, aCity, aPostalCode, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doUpdateProfile");
                // Success adds a second callback with code 1 after handleSimpleRequest has stored
                // any token and id from the reply.
                boolean result = handleSimpleRequest(statusCode, bytes, null, aActivity, aListener);

                if (result) {
                    aListener.onRequestComplete(1, "Profile successfully changed");
                }
            }
        });
    }

    /**
     * Runs in two asynchronous steps. FBUtils signs the user in with Facebook, and that user id,
     * access token, email and full name are then posted to the backend, with the reply going
     * through handleLoginRequest. A Facebook failure reaches the listener as -1 with its message.
     * An exception thrown while starting the Facebook login only shows a toast, and the listener
     * is not called.
     */
    public void doFacebookLogin(final Activity aActivity, final LoginListener aListener) {
        try {
            FBUtils.doLogin(aActivity, new FBUtils.FBUtilsListener() {
                @Override
                public void onLoginComplete(String aAccessToken, String aUserId, String aFullName, String aEmail, String aFirstName, String aLastName, String aProfilePictureUri) {
                    RequestFactory.getInstance(aActivity).postFacebookLoginRequest(aUserId, aAccessToken, aEmail, aFullName, new RequestFactory.MOkHttpListener() {

                        @Override
                        public void OnOkComplete(int statusCode, byte[] bytes) {
                            ILog.d(TAG, "OnComplete - doFacebookLogin");
                            handleLoginRequest(statusCode, bytes, null, aActivity, aListener);
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    aListener.onLoginComplete(-1, errorMessage, null);
                }
            });
        } catch (Exception e) {
            Toast.makeText(aActivity, "Please Try Facebook Login Later", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same two-step flow as doFacebookLogin, using GGUtils and the Google id, token, email and
     * name. There is no try/catch here, so an exception from GGUtils reaches the caller.
     */
    public void doGoogleLogin(final Activity aActivity, final LoginListener aListener) {
        GGUtils.getInstance(aActivity).doLogin(aActivity, new GGUtils.GGUtilsListener() {
            @Override
            public void onLoginComplete(String aToken, String aId, String aName, String aEmail) {
                RequestFactory.getInstance(aActivity).postGoogleLoginRequest(aId, aToken, aEmail, aName, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] bytes) {
                        ILog.d(TAG, "OnComplete - doGoogleLogin");
                        handleLoginRequest(statusCode, bytes, null, aActivity, aListener);
                    }
                });
            }

            @Override
            public void onFail(int statusCode, String statusContent) {
                aListener.onLoginComplete(-1, statusContent, null);
            }
        });
    }

    /**
     * Attaches a Garvitia username and password to the current account. The current identity comes
     * from the PlayNow keys when the last user was a PlayNow user, and from the regular keys
     * otherwise.
     */
    public void doBindWithGarvitia(final Activity aActivity, final String aUsername, final String aPassword, final String aEmail, final RequestListener aListener) {
        String lastToken;
        String lastUserId;

        boolean isPlayNow = SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow();

        if (isPlayNow) {
            lastToken = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
            lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
        } else {
            lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
            lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        }

        RequestFactory.getInstance(aActivity).postBindGarvitiaRequest(lastUserId, lastToken, aUsername, aPassword, aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doBindWithGarvitia");

                boolean result = handleSimpleRequest(statusCode, bytes, null, aActivity, aListener);

                // After a successful bind the account is no longer treated as PlayNow. The
                // credentials are stored and the flags are switched, so later calls such as
                // doBindWithFacebook read the regular token and id, which handleSimpleRequest has
                // just updated.
                if (result){
                    SharedPreferencesManager.getInstance(aActivity).setLastUsername(aUsername);
                    SharedPreferencesManager.getInstance(aActivity).setLastPassword(aPassword);
                    SharedPreferencesManager.getInstance(aActivity).setLastUserIsPlayNow(false);
                    SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithGarvitia(true);

                    aListener.onRequestComplete(1, "Account successfully bound to Garvitia");
                }
            }
        });
    }

    /**
     * Signs in with Facebook first and then binds that identity to the current account. The
     * current identity is read inside the callback, so it reflects the preferences as they stand
     * when the Facebook step finishes.
     */
    public void doBindWithFacebook(final Activity aActivity, final RequestListener aListener) {
        FBUtils.doLogin(aActivity, new FBUtils.FBUtilsListener() {
            @Override
            public void onLoginComplete(String aAccessToken, String aUserId, String aFullName, String aEmail, String aFirstName, String aLastName, String aProfilePictureUri) {
                String lastToken;
                String lastUserId;

                boolean isPlayNow = SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow();

                if (isPlayNow) {
                    lastToken = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
                    lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
                } else {
                    lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
                    lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
                }

                RequestFactory.getInstance(aActivity).postBindFacebookRequest(lastUserId, lastToken, aUserId, aAccessToken, aEmail, aFullName, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] bytes) {
                        ILog.d(TAG, "OnComplete - doBindWithFacebook");

                        boolean result = handleSimpleRequest(statusCode, bytes, null, aActivity, aListener);

                        if (result) {
                            // Only the Facebook flag is set. The PlayNow status is left as it was,
                            // unlike in doBindWithGarvitia.
                            SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithFacebook(true);

                            aListener.onRequestComplete(1, "Account successfully bound to Facebook");
                        }
                    }
                });


            }

            @Override
            public void onFail(int statusCode, String statusContent) {
                aListener.onRequestComplete(-1, statusContent);
            }
        });
    }

    /**
     * Same flow as doBindWithFacebook, using GGUtils and the Google id, token, email and name.
     */
    public void doBindWithGoogle(final Activity aActivity, final RequestListener aListener) {
        GGUtils.getInstance(aActivity).doLogin(aActivity, new GGUtils.GGUtilsListener() {
            @Override
            public void onLoginComplete(String aToken, String aId, String aName, String aEmail) {
                String lastToken;
                String lastUserId;

                boolean isPlayNow = SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow();

                if (isPlayNow) {
                    lastToken = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
                    lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
                } else {
                    lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
                    lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
                }

                RequestFactory.getInstance(aActivity).postBindGoogleRequest(lastUserId, lastToken, aId, aToken, aEmail, aName, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] bytes) {
                        ILog.d(TAG, "OnComplete - doBindWithGoogle");

                        boolean result = handleSimpleRequest(statusCode, bytes, null, aActivity, aListener);

                        if (result) {
                            SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithGoogle(true);

                            aListener.onRequestComplete(1, "Account successfully bound to Google");
                        }
                    }
                });
            }

            @Override
            public void onFail(int statusCode, String statusContent) {
                aListener.onRequestComplete(-1, statusContent);
            }
        });
    }

    /**
     * Needs no stored identity; only the email is sent.
     */
    public void doForgotPassword(final Activity aActivity, String aEmail, final RequestListener aListener) {
        RequestFactory.getInstance(aActivity)
                .postForgotPasswordRequest(aEmail, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] bytes) {
                        ILog.d(TAG, "OnComplete - doRegisterGarvitia");
                        if (handleSimpleRequest(statusCode, bytes, null, aActivity, aListener)) {
                            aListener.onRequestComplete(1, "Password reset sent");
                        }
                    }
                });
    }

    /**
     * Sends the regular stored id and token. On success handleSimpleRequest stores any token and
     * id in the reply before the listener gets code 1.
     */
    public void doLogout(final Activity aActivity, final RequestListener aListener) {
        String lastToken = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String lastUserId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postLogoutRequest(lastUserId, lastToken, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doRegisterGarvitia");
                if (handleSimpleRequest(statusCode, bytes, null, aActivity, aListener)) {
                    aListener.onRequestComplete(1, "Logout successful");
                }
            }
        });
    }

    // Silent variant of handleLoginRequest: only reports success, never failure.
    private void handleCheckLoginRequest(int statusCode, byte[] bytes, Activity aActivity, LoginListener aListener) {
        ILog.d(TAG, "OnComplete - handleLoginRequest");
        String errorMessage = Util.validateResponse(aActivity, statusCode, bytes);

        if (errorMessage != null) {
            return;
        }

        LoginResponse authResponse = ResponseParser.ToResponse(bytes, LoginResponse.class);

        if (authResponse == null) {
            ILog.d(TAG, "authResponse is null");
            return;
        }

        ILog.d(TAG, "handleLoginRequest::OnComplete - status: " + authResponse.getStatus());

        // Status 0 marks a server-side failure, the same test the other handlers use before they
        // read ErrorDataResponse.
        if (authResponse.getStatus() == 0) {
            return;
        }

        Account account = authResponse.toAccount();

        if (account == null) {
            return;
        }

        ILog.d(TAG, "handleLoginRequest::OnComplete - account.id: " + account.getId());
        ILog.d(TAG, "handleLoginRequest::OnComplete - finishing");

        // Unlike handleLoginRequest, the account is neither stored nor followed by a device log.
        aListener.onLoginComplete(1, null, account);
    }

    /**
     * Shared ending for every login-type call. Failures are checked in this order: validation
     * message, unparsable body, status 0 (server message if present, otherwise the
     * connection_failed string), and no account. Each failure calls the listener with -1 and a
     * null account and then returns.
     */
    private void handleLoginRequest(int statusCode, byte[] bytes, String aPassword, Activity aActivity, LoginListener aListener) {
        ILog.d(TAG, "OnComplete - handleLoginRequest");
        String errorMessage = Util.validateResponse(aActivity, statusCode, bytes);

        if (errorMessage != null) {
            aListener.onLoginComplete(-1, errorMessage, null);
            return;
        }

        LoginResponse authResponse = ResponseParser.ToResponse(bytes, LoginResponse.class);

        if (authResponse == null) {
            ILog.d(TAG, "authResponse is null");
            aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed), null);
            return;
        }

        ILog.d(TAG, "handleLoginRequest::OnComplete - status: " + authResponse.getStatus());

        if (authResponse.getStatus() == 0) {
            ErrorDataResponse errorDataResponse = authResponse.getErrorDataResponse();

            if (errorDataResponse == null) {
                aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed), null);
            } else {
                aListener.onLoginComplete(-1, errorDataResponse.getMessage(), null);
            }
            return;
        }

        Account account = authResponse.toAccount();

        if (account == null) {
            aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed), null);
            return;
        }

        ILog.d(TAG, "handleLoginRequest::OnComplete - account.id: " + account.getId());
        ILog.d(TAG, "handleLoginRequest::OnComplete - finishing");

        // The password comes from the caller. It is null for the PlayNow, read-user and social
        // flows.
        account.setPassword(aPassword);

        // The account is stored before doLogDeviceUpdate runs, and that method reads its user id
        // from SharedPreferencesManager.
        SharedPreferencesManager.getInstance(aActivity).setLastAccount(account);

        LogManager.getInstance().doLogDeviceUpdate(aActivity);

        aListener.onLoginComplete(1, null, account);
    }

    /**
     * Returns true only when the reply validates, parses, has a non-zero status and yields an
     * account. Every false return has already sent -1 with a message, so callers send only the
     * success callback themselves. The reply is parsed as a LoginResponse even for non-login
     * calls.
     */
    private boolean handleSimpleRequest(int statusCode, byte[] bytes, String aPassword, Activity aActivity, RequestListener aListener) {
        ILog.d(TAG, "OnComplete - handleSimpleRequest");
        String errorMessage = Util.validateResponse(aActivity, statusCode, bytes);

        if (errorMessage != null) {
            aListener.onRequestComplete(-1, errorMessage);
            return false;
        }

        LoginResponse authResponse = ResponseParser.ToResponse(bytes, LoginResponse.class);

        if (authResponse == null) {
            ILog.d(TAG, "authResponse is null");
            aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed));
            return false;
        }

        ILog.d(TAG, "handleSimpleRequest::OnComplete - status: " + authResponse.getStatus());

        if (authResponse.getStatus() == 0) {
            ErrorDataResponse errorDataResponse = authResponse.getErrorDataResponse();

            if (errorDataResponse == null) {
                aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed));
            } else {
                aListener.onRequestComplete(-1, errorDataResponse.getMessage());
            }

            return false;
        }

        Account account = authResponse.toAccount();

        if (account == null) {
            aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed));

            return false;
        }

        ILog.d(TAG, "OnComplete - finishing");

        // Token and id are written only when non-null and non-empty, so a reply without them
        // leaves the stored values unchanged. These are always the regular keys, even when the
        // request used the PlayNow identity.
        if (account.getToken() != null && !account.getToken().isEmpty()) {
            SharedPreferencesManager.getInstance(aActivity).setLastToken(account.getToken());
        }


        if (account.getId() != null && !account.getId().isEmpty()) {
            SharedPreferencesManager.getInstance(aActivity).setLastUserId(account.getId());
        }

        return true;
    }

    public void onStart(Activity aActivity) {
        ILog.d(TAG, "onStart");

        GGUtils.getInstance(aActivity).onStart();
    }

    public void onStop(Activity aActivity) {
        ILog.d(TAG, "onStop");

        GGUtils.getInstance(aActivity).onStop();
    }

    /**
     * Drops the singleton; the next getInstance creates a new one.
     */
    public void onDestroy() {
        mSingletonInstance = null;
    }

    /**
     * Every result goes to FBUtils first and then to GGUtils; requestCode is not checked here.
     */
    public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
        FBUtils.onActivityResult(requestCode, resultCode, data);
        GGUtils.getInstance(aActivity).onActivityResult(requestCode, resultCode, data);
    }
}
