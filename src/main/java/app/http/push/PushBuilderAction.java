/*
 * Stores a push path and parameters, and when invoked with a response push builder passes all
 * three to the push helper and returns its result.
 */
package app.http.push;

import app.functions.Function1;

import io.ktor.http.Parameters;
import io.ktor.server.http.PushKt;
import io.ktor.server.response.ResponsePushBuilder;

public final class PushBuilderAction implements Function1 {

    public final String pushPath;
    public final Parameters parameters;

    public PushBuilderAction(Parameters parameters, String path) {

        this.pushPath = path;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke(Object p0) {

        return PushKt.a(this.pushPath, this.parameters, (ResponsePushBuilder) p0);
    }
}
