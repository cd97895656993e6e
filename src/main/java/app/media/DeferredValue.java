/*
 * Produces a value on demand from one wrapped target, with the kind fixed at construction picking
 * the branch and the cast. Kind 0 builds a web admin URL for a QuasiTvSyncServer, kinds 1 to 3
 * delegate to ktor helpers, and any other kind wraps a QuasiDatabase_Impl in a new
 * ProfileChannelRelationDaoImpl. A target of the wrong type for its kind fails with
 * ClassCastException only when invoke runs.
 */
package app.media;

import kotlin.jvm.functions.Function0;

import app.database.dao.ProfileChannelRelationDaoImpl;
import app.settings2.AppSettings;
import prirelor.quasi.tv.data.database.QuasiDatabase_Impl;
import prirelor.quasi.tv.data.model.qtvsync.ServerInfo;

import io.ktor.http.content.CompressedContentKt;
import io.ktor.http.content.OutgoingContent;
import io.ktor.server.netty.NettyApplicationEngine;
import io.ktor.server.plugins.MutableOriginConnectionPoint;

public final class DeferredValue implements Function0 {
    public final int kind;
    public final Object target;

    public DeferredValue(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                QuasiTvSyncServer server = (QuasiTvSyncServer) this.target;
                String host = server.host;
                ServerInfo serverInfo = (ServerInfo) server.service.retrieveServerInfo().b().b;
                // When the service returns no ServerInfo, the port comes from AppSettings instead.
                if (serverInfo == null) {
                    AppSettings.INSTANCE.getClass();
                    int webAdminPort = AppSettings.getWebAdminPort2();
                    serverInfo = new ServerInfo(webAdminPort);
                }
                return "http://" + host + ":" + serverInfo.webAdminPort;
            case 1:
                return CompressedContentKt.a((OutgoingContent) this.target);
            case 2:
                return NettyApplicationEngine.e((NettyApplicationEngine) this.target);
            case 3:
                return MutableOriginConnectionPoint.m((MutableOriginConnectionPoint) this.target);
            default:
                QuasiDatabase_Impl database = (QuasiDatabase_Impl) this.target;
                return new ProfileChannelRelationDaoImpl(database);
        }
    }
}
