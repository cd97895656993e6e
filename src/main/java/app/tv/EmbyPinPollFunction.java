/*
 * Runs one poll of the Emby Connect PIN flow. It reads the PIN status with the stored username and
 * password, and authenticates only once the result is confirmed with a non-null access token that
 * passes the s_2.G check. A successful authentication stores the user id and token in
 * EmbyServerSettings, has the fragment complete the login and disposes the fragment's
 * pinSubscription. A null authentication result logs a warning, pops the back stack and shows the
 * auth_failed error.
 */
package app.tv;

import kotlin.reflect.KProperty;

import timber.log.Timber;

import app.functions.l_2;

import prirelor.quasi.tv.data.client.emby.EmbyConnectService;
import prirelor.quasi.tv.data.model.emby.EmbyConnectAuthResult;
import prirelor.quasi.tv.data.model.emby.EmbyPinResult;

import kotlin.Unit;
import xd.s_2;

import app.media.EmbyServerSettings;
import app.settings2.StringPref;
import g8.AppUtils;

public final class EmbyPinPollFunction implements l_2 {
    public final EmbyPinFragment callback;
    public final String password;
    public final EmbyConnectService service;
    public final String username;

    public EmbyPinPollFunction(EmbyConnectService service, String username, String password, EmbyPinFragment callback) {
        this.service = service;
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        EmbyConnectService embyConnectService = this.service;
        String username = this.username;
        String password = this.password;
        // The argument is only cast and never read. The cast sits outside the try, so a value that
        // is not a Long throws out of invoke instead of being logged.
        Long tick = (Long) value;
        int stable = EmbyPinFragment.$stable;
        try {
            EmbyPinResult embyPinResult = (EmbyPinResult) embyConnectService.pinStatus(username, password).b().b;
            // Until the status is confirmed, each call only reads the status and returns Unit.
            if (embyPinResult != null && embyPinResult.isConfirmed) {
                String accessToken = embyPinResult.accessToken;
                if (accessToken != null && !s_2.G(accessToken)) {
                    EmbyConnectAuthResult embyConnectAuthResult = (EmbyConnectAuthResult) embyConnectService.authenticate(username, password).b().b;
                    EmbyPinFragment embyPinFragment = this.callback;
                    if (embyConnectAuthResult != null) {
                        EmbyServerSettings embyServerSettings = EmbyServerSettings.INSTANCE;
                        String userId = embyConnectAuthResult.userId;
                        embyServerSettings.getClass();
                        StringPref userIdPref = EmbyServerSettings.userIdPref;
                        KProperty<Object>[] props = EmbyServerSettings.propertyDelegates;
                        // Indexes 4 and 2 of propertyDelegates are passed as the KProperty
                        // arguments for the user id and token prefs.
                        userIdPref.setValue(props[4], userId);
                        EmbyServerSettings.authTokenPref.setValue(props[2], embyConnectAuthResult.accessToken);
                        // The pinSubscription is disposed only after completeLogin returns; if
                        // completeLogin throws, the catch below logs it and the subscription stays
                        // undisposed.
                        embyPinFragment.completeLogin();
                        t9.b_2 pinSubscription = embyPinFragment.pinSubscription;
                        if (pinSubscription != null) {
                            pinSubscription.dispose();
                        }
                    } else {
                        Timber.w("Authenticate call failed");
                        embyPinFragment.getParentFragmentManager().popBackStack();
                        embyPinFragment.showError(AppUtils.getStringResource(prirelor.quasi.tv.R.string.auth_failed));
                        Unit unit = Unit.INSTANCE;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Failures of either network call, or of the fragment calls, are caught and logged
            // here, so invoke returns Unit instead of throwing.
            Timber.e(throwable, "safeRun %s", throwable.getMessage());
        }
        return Unit.INSTANCE;
    }
}
