/*
 * Connects a WebSocket client over TLS and relays its events to an Android Handler. An opened
 * connection posts ON_OPEN, and each text message posts ON_MESSAGE with the string in obj. A close
 * posts RECONNECT one second later unless destroy was called. This class only signals RECONNECT
 * and never reconnects by itself. connect clears the destroy flag, so a worker stopped with
 * destroy signals reconnects again after a new connect.
 */
package com.elnovo.bijie.common.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnovo.bijie.common.utils.Logger;

import java.net.URI;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Description: 封装bijie项目webSocket类<br/>
 */
public class BijieWebSocketWorker extends WebSocketClient {
    public static final int ON_OPEN = 0X10000;
    public static final int ON_MESSAGE = 0X10001;
    private Handler mHandler;
    private URI uri;
    /**
     * Set by destroy and cleared by connect; while it is true, onClose posts no RECONNECT, so a
     * deliberate close is not followed by a reconnect request.
     */
    private boolean destroyWebSocket = false;
    public final static int RECONNECT = 0X10100;

    public BijieWebSocketWorker(URI serverUri, Draft draft, Handler handler) {
        super(serverUri, draft);
        uri = serverUri;
        this.mHandler = handler;

        //解决java-webSocket连接域名https证书问题
        trustHosts(this);
    }

    @Override
    public void connect() {
        destroyWebSocket = false;
        super.connect();
        Logger.e("connect","connect");
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Logger.e("onOpen","打开了socket");
        Logger.e("uri",uri.getPath());
        mHandler.sendEmptyMessage(ON_OPEN);
    }

    @Override
    public void onMessage(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = ON_MESSAGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.e("onClose",reason+"关闭了socket"+code+"     uri = "+uri.getPath());
        if(!destroyWebSocket){
            // The delay keeps a failing server from being retried in a tight loop by whatever
            // handles RECONNECT.
            mHandler.sendEmptyMessageDelayed(RECONNECT,1000);
        }
    }

    /**
     * Errors are only logged; no message reaches the Handler from here.
     */
    @Override
    public void onError(Exception ex) {
        Log.e("onError","socket uri = "+uri.getPath());
    }

    public void destroy(){
        destroyWebSocket = true;
        close();
    }

    /** 解决域名的https证书问题 */
    private void trustHosts(WebSocketClient appClient){
        // Use the platform's default trust managers
        SSLContext sc;
        try {
            sc = SSLContext.getInstance( "TLS" );
            // Null key and trust managers make the context use the platform defaults, so server
            // certificates are checked against the system trust store; any exception is printed
            // and the client keeps its default socket factory.
            sc.init( null, null, new java.security.SecureRandom() );
            appClient.setWebSocketFactory( new DefaultSSLWebSocketClientFactory( sc ));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
