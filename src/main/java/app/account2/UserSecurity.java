/*
 * Handles password rules, password reset and change, and the security-question state for one
 * UserAccount session. resetPassword and updatePassword block on their network call and return an
 * error code directly. The security-question flow is an asynchronous chain: fetchAnswerStatus
 * leads to the answer-status callback, then to the SSO settings check, and, only when the user
 * neither answered nor is federated, to fetchSecurityQuestions, which fills questionIds. Every end
 * of that chain calls session.onSecurityQuestionsInfoCompleted. updateSecurityInfo depends on
 * questionIds already being filled, and it reports its outcome through lastError, questionState
 * and the registered listeners.
 */
package app.account2;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.vbs.account.network.APIError;
import com.solvidor.vbs.account.network.AccountNetworkServices;
import com.solvidor.vbs.account.network.NetworkCallBack;
import com.solvidor.vbs.account.network.login.ChosenSecurityQuestionBody;
import com.solvidor.vbs.account.network.login.ChosenSecurityQuestionResponse;
import com.solvidor.vbs.account.network.login.SecurityQuestionBundle;
import com.solvidor.vbs.account.network.security.ResetPasswordResponse;
import com.solvidor.vbs.account.network.security.UpdatePasswordRequest;
import com.solvidor.vbs.account.network.security.UpdatePasswordResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class UserSecurity {

    /**
     * Called only from UpdateSecurityInfoCallBack, once an answer submitted through
     * updateSecurityInfo has succeeded or failed.
     */
    public interface SecurityStateListener {
        void onSecurityUpdate(AccountErrorsEnum error);
    }

    /**
     * UNKNOWN_STATE is the starting value and is also set after any failed status or update call.
     */
    public enum SecurityAnswerState {ANSWERED, DID_NOT_ANSWER, UNKNOWN_STATE}

    //maps question to its server id minus one
    private Map<String, Integer> questionIds = new HashMap<>();
    /**
     * Provides the access token and account id for every request and receives the completion
     * callbacks of the question chain.
     */
    private final UserAccount session;
    private SecurityAnswerState questionState = SecurityAnswerState.UNKNOWN_STATE;
    /**
     * Being a HashSet, a listener added twice is notified only once, and the order of notification
     * is not fixed.
     */
    private Set<SecurityStateListener> listeners = new HashSet<>();

    /**
     * Each callback is created once and reused for every request of its kind.
     */
    private UpdateSecurityInfoCallBack updateSecurityInfoCallBack = new UpdateSecurityInfoCallBack();
    private DidAnswerSecurityQuestionsCallBack didAnswerCallBack = new DidAnswerSecurityQuestionsCallBack();
    private SecurityQuestionsCallBack securityQuestionsCallBack = new SecurityQuestionsCallBack();
    /**
     * Null until an update finishes, and set back to null by clearError or by a new
     * updateSecurityInfo call.
     */
    private AccountErrorsEnum lastError;

    public UserSecurity(@NonNull final UserAccount session) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "UserSecurity:UserSecurity() invoked.");
        this.session = session;
    }

    private void clearQuestionIds() {
        // After this, getSecurityQuestionList returns an empty list.
        questionIds = new HashMap<>();
    }

    /**
     * Requires a length of 8 to 50 and at least three of four kinds: uppercase, lowercase, digit,
     * or other character. For example, "Password1" scores 3 and passes, while "password" scores
     * only 1 and fails.
     */
    public static boolean isValidPassword(@NonNull final String password) {

        boolean retValue = false;

        if (password.length() >= 8 &&
                password.length() <= 50) {

            int points = 0;

            // A password that changes when lowercased must contain an uppercase letter. The fixed
            // ENGLISH locale keeps the case mapping the same on every device.
            if (!password.equals(password.toLowerCase(Locale.ENGLISH))) {
                points++;
            }

            if (!password.equals(password.toUpperCase(Locale.ENGLISH))) {
                points++;
            }

            // A single digit anywhere in the password is enough.
            if (password.matches(".*\\d+.*")) {
                points++;
            }

            // Any character outside ASCII letters and digits counts as a symbol, including spaces.
            final Pattern PATTERN = Pattern.compile("[a-zA-Z0-9]*");
            Matcher matcher = PATTERN.matcher(password);
            if (!matcher.matches()) {
                points++;
            }

            if (points >= 3) {
                retValue = true;
            }
        }

        return retValue;
    }

    /**
     * Checks a first or last name; both are treated the same.
     *
     * @param name The name to check (first or lastname, we treat them the same now).
     * @return true if the name supplied is 1 to 45 characters of A-Z, a-z, 0-9, or space
     */

    public static boolean isValidName(@NonNull final String name) {
        // The character class also includes tabs and line breaks, since \s matches any whitespace.
        boolean retValue = false;

        if (name.length() >= 1 &&
                name.length() <= 45 &&
                name.matches("[\\sA-Za-z0-9]+")) {
            retValue = true;
        }

        return retValue;
    }

    private void setQuestionState(SecurityAnswerState state) {
        this.questionState = state;
    }

    /**
     * Adds to the existing map without clearing it. Two questions with the same text keep only the
     * id of the later one.
     */
    private void setSecurityQuestions(List<SecurityQuestionBundle> securityBundles) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "UserSecurity:setSecurityQuestions() invoked with number of questions: " + securityBundles.size());
        for (final SecurityQuestionBundle bundle : securityBundles) {
            // The server id minus one is what updateSecurityInfo later sends back.
            this.questionIds.put(bundle.getSecurityQuestion(), bundle.getId() -1);
        }
    }

    public void clearError() {
        this.lastError = null;
    }

    public SecurityAnswerState getQuestionState() {
        return this.questionState;
    }

    public AccountErrorsEnum getError() {
        return lastError;
    }

    /**
     * Starts the asynchronous question chain; the result arrives in didAnswerCallBack.
     */
    void fetchAnswerStatus() {
        AccountNetworkServices.getUCaaSNetworkService().didAnswerSecurityQuestions("bearer " + this.session.getAccessToken(), this.session.getAccountId()).enqueue(didAnswerCallBack);
    }

    /**
     * Returns a copy, so callers cannot change the map. The order follows the HashMap, not the
     * order the server sent.
     */
    public ArrayList<String> getSecurityQuestionList() {
        return new ArrayList<>(this.questionIds.keySet());
    }

    public void addListener(final SecurityStateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Blocks on call.execute, so it must not run on the main thread. An empty login name returns
     * GENERAL_ERROR without any request, an IOException returns NETWORK_ERROR, and NO_ERROR needs
     * both an HTTP success and a body that reports success.
     */
    @WorkerThread
    public AccountErrorsEnum resetPassword(@NonNull final String loginName) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                "UserSecurity:resetPassword() loginName=" + loginName);

        AccountErrorsEnum error = AccountErrorsEnum.GENERAL_ERROR;

        if (!StringUtils.isEmpty(loginName)) {

            try {
                Call<ResetPasswordResponse> call = AccountNetworkServices.getUCaaSNetworkService().resetPassword(loginName);
                Response<ResetPasswordResponse> response = call.execute();
                if (!response.isSuccessful()) {
                    String errorBody = "";

                    // The error body is read only to add it to the log line; failing to read it
                    // does not change the result.
                    if (response.errorBody() != null) {
                        try {
                            errorBody = " response " + response.errorBody().string();
                        } catch (IOException e) {
                            // Ignored. The request has already failed.
                        }
                    }

                    LoggerProvider.getLogger().logFormattedError(LogCategory.ACCOUNT,
                            "UserSecurity:resetPassword() failure error code=%s response=%s", response.code(), errorBody);
                    error = AccountErrorsEnum.GENERAL_ERROR;
                } else {

                    ResetPasswordResponse resetPasswordResponse = response.body();

                    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                            "UserSecurity:resetPassword() successful" + resetPasswordResponse.isSuccessful());

                    // An HTTP success whose body reports failure keeps the GENERAL_ERROR set at
                    // the start.
                    if (resetPasswordResponse.isSuccessful()) {
                        error = AccountErrorsEnum.NO_ERROR;
                    }
                }
            } catch (IOException e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.ACCOUNT,
                        "UserSecurity:resetPassword() network failure", e);
                error = AccountErrorsEnum.NETWORK_ERROR;
            } catch (Exception e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.ACCOUNT,
                        "UserSecurity:resetPassword() failed", e);
            }
        }

        return error;
    }

    /**
     * Called from UserSsoSettingsCallback when the user has not answered and is not federated; the
     * result arrives in securityQuestionsCallBack.
     */
    void fetchSecurityQuestions() {
        AccountNetworkServices.getUCaaSNetworkService().getSecurityQuestions("bearer " + session.getAccessToken()).enqueue(securityQuestionsCallBack);
    }

    public void removeListener(final SecurityStateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Blocking, like resetPassword. The password is checked locally first, so a weak password
     * never reaches the server. After a successful change, the session tokens are refreshed using
     * the new password.
     */
    @WorkerThread
    public AccountErrorsEnum updatePassword(@NonNull final String password) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                "UserSecurity:updatePassword()");

        if (!isValidPassword(password)) {
            LoggerProvider.getLogger().logError(LogCategory.ACCOUNT,
                    "UserSecurity:updatePassword() invalid password");
            return AccountErrorsEnum.GENERAL_ERROR;
        }

        try {
            Call<UpdatePasswordResponse> call = AccountNetworkServices.getUCaaSNetworkService().updatePassword("bearer " + session.getAccessToken(), this.session.getAccountId(), new UpdatePasswordRequest(password));
            Response<UpdatePasswordResponse> response =  call.execute();

            if (!response.isSuccessful()) {

                String errorBody = "";

                if (response.errorBody() != null) {
                    try {
                        errorBody = " response " + response.errorBody().string();
                    } catch (IOException e) {
                        // Ignored. The request has already failed.
                    }
                }

                LoggerProvider.getLogger().logFormattedError(LogCategory.ACCOUNT,
                        "UserSecurity:updatePassword() failed error code=%d response=%s", response.code(), errorBody);

                // HTTP 400 is reported as INVALID_CREDENTIALS, and every other failure code as
                // GENERAL_ERROR.
                if (response.code() == 400)
                    return AccountErrorsEnum.INVALID_CREDENTIALS;
                else
                    return AccountErrorsEnum.GENERAL_ERROR;
            }

            UpdatePasswordResponse updatePasswordResponse = response.body();

            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                    "UserSecurity:updatePassword() response=" + updatePasswordResponse);

            // Update the session's tokens with the new password
            boolean is_refreshed = this.session.refreshAccessTokenWithPassword(password);

            // BAD_TOKEN means the server has already accepted the new password, but the token
            // refresh with it failed.
            if (is_refreshed) {
                return AccountErrorsEnum.NO_ERROR;
            } else {
                return AccountErrorsEnum.BAD_TOKEN;
            }
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACCOUNT,
                    "UserSecurity:updatePassword() network failure", e);
            return AccountErrorsEnum.NETWORK_ERROR;
        } catch(Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACCOUNT,
                    "UserSecurity:updatePassword() failed", e);
            return AccountErrorsEnum.GENERAL_ERROR;
        }
    }

    /**
     * The questions must already be loaded. The answer goes out asynchronously, and its result
     * comes back through UpdateSecurityInfoCallBack.
     */
    public void updateSecurityInfo(String securityQuestion, String answer) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                "UserSecurity:updateSecurityInfo() invoked with: securityQuestion: "
                        + securityQuestion);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                "UserSecurity:updateSecurityInfo() securityQuestions = " + this.questionIds);

        // Clearing lastError first means getError returns null until this request's callback runs.
        this.lastError = null;

        // The question must be one from getSecurityQuestionList. The lookup is unboxed to int, so
        // an unknown question throws NullPointerException.
        int securityQuestionId = this.questionIds.get(securityQuestion);
        ChosenSecurityQuestionBody body = new ChosenSecurityQuestionBody(securityQuestionId, answer);
        AccountNetworkServices.getUCaaSNetworkService().updateSecurityInfo(
                "bearer " + this.session.getAccessToken(), this.session.getAccountId(), body).enqueue(updateSecurityInfoCallBack);
    }

    class DidAnswerSecurityQuestionsCallBack extends NetworkCallBack<ChosenSecurityQuestionResponse> {

        @Override
        public void success(ChosenSecurityQuestionResponse chosenSecurityQuestionResponse) {

            final boolean didAnswer = chosenSecurityQuestionResponse.didAnswerSecurityQuestions();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                    "DidAnswerSecurityQuestionsCallBack:success() didAnswer = " + didAnswer);
            // The SSO lookup still runs even when the user has answered, because the federated
            // flag has to be stored on the session either way.
            setQuestionState(didAnswer ? SecurityAnswerState.ANSWERED : SecurityAnswerState.DID_NOT_ANSWER);

            AccountNetworkServices.getUCaaSNetworkService().getUserSsoSettings(
                    "bearer " + session.getAccessToken(), session.getAccountId()).enqueue(new UserSsoSettingsCallback(didAnswer));
        }

        @Override
        public void failure(APIError error) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                    "DidAnswerSecurityQuestionsCallBack:failure() ");
            // On failure the chain ends here, with no SSO lookup and no question fetch.
            setQuestionState(SecurityAnswerState.UNKNOWN_STATE);
            session.onSecurityQuestionsInfoCompleted();
        }
    }

    class UserSsoSettingsCallback extends NetworkCallBack<Boolean> {

        /**
         * Holds whether the questions were answered, not the SSO result.
         */
        public boolean didAnswer = false;

        public UserSsoSettingsCallback(boolean didAnswerSecurityQuestions) {
            // didAnswer holds whether the questions were answered, not the SSO result.
            didAnswer = didAnswerSecurityQuestions;
        }

        public void handleFederated(final Boolean isFederatedUser) {
            session.setUserSsoSettings(isFederatedUser);

            // For example, a user who has not answered and is not federated gets the questions
            // fetched, while a federated user skips them even without answers.
            if (didAnswer || isFederatedUser) {
                session.onSecurityQuestionsInfoCompleted();
            } else {
                fetchSecurityQuestions();
            }
        }

        @Override
        public void success(final Boolean isFederatedUserResponse) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "UserSsoSettingsCallback:success() isFederatedUser = " +isFederatedUserResponse);
            handleFederated(isFederatedUserResponse);
        }

        @Override
        public void failure(APIError apiError) {
            LoggerProvider.getLogger().logError(LogCategory.ACCOUNT, "UserSsoSettingsCallback:failure() error = " + apiError);
            // A failed lookup is treated as not federated, so a user who has not answered still
            // gets the questions fetched.
            handleFederated(false);
        }
    }

    class SecurityQuestionsCallBack extends NetworkCallBack<List<SecurityQuestionBundle>> {

        @Override
        public void success(List<SecurityQuestionBundle> securityBundles) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "SecurityQuestionsCallBack:success() invoked with securityQuestionBundles: " + securityBundles);
            // The chain completes only after questionIds is filled, so the session can read the
            // list right away.
            setSecurityQuestions(securityBundles);
            session.onSecurityQuestionsInfoCompleted();
        }

        @Override
        public void failure(APIError apiError) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "SecurityQuestionsCallBack:failure() invoked.");
            // Drops any questions left from an earlier fetch, so the list is empty after a
            // failure.
            clearQuestionIds();
            session.onSecurityQuestionsInfoCompleted();
        }
    }

    public class UpdateSecurityInfoCallBack extends NetworkCallBack<ChosenSecurityQuestionResponse> {

        @Override
        public void success(ChosenSecurityQuestionResponse chosenSecurityQuestionResponse) {

            boolean didAnswer = chosenSecurityQuestionResponse.didAnswerSecurityQuestions();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "UpdateSecurityInfoCallBack:success() didAnswer = " + didAnswer);

            // A reply saying the questions are still not answered counts as a failed update.
            if (didAnswer) {
                setQuestionState(SecurityAnswerState.ANSWERED);
                lastError = AccountErrorsEnum.NO_ERROR;
            } else {
                setQuestionState(SecurityAnswerState.UNKNOWN_STATE);
                lastError = AccountErrorsEnum.GENERAL_ERROR;
            }

            // Listeners run after questionState and lastError are set, so getError and
            // getQuestionState called from inside a listener already show the new result.
            for (final SecurityStateListener listener : listeners) {
                listener.onSecurityUpdate(lastError);
            }
        }

        @Override
        public void failure(APIError error) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "UpdateSecurityInfoCallBack:failure() ");
            setQuestionState(SecurityAnswerState.UNKNOWN_STATE);
            // Only network errors keep their own code; every other API error becomes
            // GENERAL_ERROR.
            lastError = error.getErrorType() == AccountErrorsEnum.NETWORK_ERROR ? AccountErrorsEnum.NETWORK_ERROR : AccountErrorsEnum.GENERAL_ERROR;

            for (final SecurityStateListener listener : listeners) {
                listener.onSecurityUpdate(lastError);
            }
        }
    }
}
