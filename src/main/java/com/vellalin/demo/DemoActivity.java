/*
 * Builds a one-screen demo that drives a client SDK through six buttons: login, account switching,
 * reading saved profile values, sending a server id, logout and a fixed test payment. onCreate
 * first asks MGBaseAbstract.getInstance for the Vellalin-backed instance, using the app id and key
 * from string resources, and calls mgInit. Each button's click handler then fetches the instance
 * again with the same arguments and calls one mg* method. Results come back through listener
 * callbacks and are shown with Util.alert. The read, send and payment buttons use values stored
 * under mg_prefix_* keys in SharedPreferences, so what they show or send depends on what was saved
 * under those keys beforehand.
 */
package com.vellalin.demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;

public class DemoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialisation runs before any button is built. The callback body is empty, so the init
        // code and description are discarded and nothing on screen waits for them; the buttons can
        // be pressed whether or not init has reported back.
        MGBaseAbstract.getInstance(
                Vellalin.class,
                DemoActivity.this,
                getResources().getString(
                        R.string.vellalin_appid),
                getResources().getString(R.string.vellalin_appkey)).mgInit(
                DemoActivity.this, false, new MGCallbackListener() {

                    @Override
                    public void callback(int code, String desc) {

                    }
                });

        // Buttons are built in code with the activity as their context. FILL_PARENT stretches each
        // one across the vertical frame and WRAP_CONTENT keeps its height to its text; the same
        // four setup steps repeat for every button below.
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A view returns the context it was created with, which here is this activity. The
                // variable is final so the anonymous listener below can capture it for its alerts.
                final Context context = v.getContext();

                // The instance is not kept in a field; every click looks it up again from the same
                // class, id and key, and each handler below repeats this pattern.
                MGBaseAbstract.getInstance(
                        Vellalin.class,
                        context,
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appid),
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appkey)).mgLogin(
                        context, new DialogListener() {

                            @Override
                            public void onCannel() {
                                // onCannel is spelled as the DialogListener interface declares it;
                                // renaming it would stop it overriding, and cancelling would no
                                // longer show this alert.
                                Util.alert(context, "取消登录");
                            }

                            @Override
                            public void onComplete(Bundle values) {

                                // A successful login is read from the result Bundle under
                                // mg_prefix_mid and mg_prefix_token. Bundle.getString returns null
                                // for a missing key, and concatenation prints that as "null"
                                // instead of failing.
                                Util.alert(context, "mid:" + values.getString("mg_prefix_mid") + "token: " + values.getString("mg_prefix_token"));

                            }

                            @Override
                            public void onVellalinError(VellalinError e) {
                                Util.alert(context, "onVellalinError:" + e.getMErrorMessage());

                            }

                            @Override
                            public void onError(DialogError e) {
                                Util.alert(context, "onError:" + e.getMessage());

                            }
                        });

            }
        });

        Button switchAcc = new Button(this);
        switchAcc.setText("切换账户");
        switchAcc.setVisibility(View.VISIBLE);
        switchAcc.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        switchAcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();

                MGBaseAbstract.getInstance(
                        Vellalin.class,
                        context,
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appid),
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appkey)).mgSwitchAccount(
                        context,
                        new DialogListener() {

                            // Unlike login, cancelling an account switch is silent because this
                            // body is empty.
                            @Override
                            public void onCannel() {

                            }

                            @Override
                            public void onComplete(Bundle values) {
                                // The same two Bundle keys as the login result are read here, so
                                // both flows report the new identity in the same form.
                                Util.alert(context, "mid:" + values.getString("mg_prefix_mid") + "token: " + values.getString("mg_prefix_token"));

                            }

                            @Override
                            public void onVellalinError(VellalinError e) {
                                Util.alert(context, "onVellalinError:" + e.getMErrorMessage());
                            }

                            @Override
                            public void onError(DialogError e) {
                                Util.alert(context, "onError:" + e.getMessage());
                            }
                        });
            }
        });

        Button readButton = new Button(this);
        readButton.setText("个人信息");
        readButton.setVisibility(View.VISIBLE);
        readButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        readButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // No SDK call is made; this only shows whatever Util returns for the two
                // preference keys at the moment of the click.
                String mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
                String username = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
                Util.alert(context, "get from share preference info: mid=" + mid + "  username:" + username);

            }
        });


        Button sendButton = new Button(this);
        sendButton.setText("向蘑菇发送服务器id");
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Sends the stored mid together with the literal server id "1", which is the same
                // value the payment button puts in to.sid. No listener is passed, so the outcome
                // is never shown on screen.
                MGBaseAbstract.getInstance(
                        Vellalin.class,
                        context,
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appid),
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appkey)).mgSendCpSid(
                        context, Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context), "1");
            }
        });

        Button logoutButton = new Button(this);
        logoutButton.setText("退出");
        logoutButton.setVisibility(View.VISIBLE);
        logoutButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Logout reports through a ServiceListener rather than a DialogListener, which has
                // no cancel callback; success is shown only as a fixed message.
                MGBaseAbstract.getInstance(
                        Vellalin.class,
                        context,
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appid),
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appkey)).mgLogout(context, new ServiceListener() {

                    @Override
                    public void onComplete(Bundle values) {
                        Util.alert(context, "logout ok");

                    }

                    @Override
                    public void onVellalinError(VellalinError e) {
                        Util.alert(context, "onError:" + e.getMessage());

                    }

                    @Override
                    public void onError(Error e) {
                        Util.alert(context, "onError:" + e.getMessage());

                    }
                });


            }
        });


        Button paymentButton = new Button(this);
        paymentButton.setText("商品支付");
        paymentButton.setVisibility(View.VISIBLE);
        paymentButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        paymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();

                // PaymentTO is filled by setting its fields directly. uid, usn and gid come from
                // the stored preference keys, and every other field is a literal test value.
                PaymentTO to = new PaymentTO();

                to.uid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
                to.usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
                to.gid = Util.getValueFromSharedPreferencesSave("mg_prefix_gameid", context);
                to.sid = "1";
                to.produceId = "1001";
                to.produceName = "破天斧";
                to.eif = "eif";
                to.nickname = "nickname";
                // fixedmoney, count and paymoney are all "1", so the order is one unit of product
                // 1001 whose fixed and paid amounts are both "1".
                to.fixedmoney = "1";
                to.count = "1";
                to.paymoney = "1";

                MGBaseAbstract.getInstance(
                        Vellalin.class,
                        context,
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appid),
                        DemoActivity.this.getResources().getString(
                                R.string.vellalin_appkey)).mgPayment(context, to, new PaymentListener() {

                    @Override
                    public void onComplete(Bundle values) {
                        // Only the "state" string from the result Bundle is shown; it prints as
                        // "null" if that key is absent.
                        Util.alert(context, "MgPayDialog onComplete state:" + values.getString("state"));

                    }

                    @Override
                    public void onVellalinError(VellalinError e) {
                        Util.alert(context, "onVellaLinError:" + e.getMessage());

                    }

                    @Override
                    public void onError(Error e) {
                        Util.alert(context, "error:" + e.getMessage());

                    }
                });


            }
        });


        // The order of the addView calls below is the top-to-bottom order of the buttons on
        // screen. setContentView then replaces any earlier content with this white vertical frame.
        LinearLayout frame = new LinearLayout(this);
        frame.setBackgroundColor(getResources().getColor(android.R.color.white));
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(loginButton);
        frame.addView(switchAcc);
        frame.addView(readButton);
        frame.addView(sendButton);
        frame.addView(logoutButton);
        frame.addView(paymentButton);
        DemoActivity.this.setContentView(frame);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mgDestroy runs after super.onDestroy and receives the activity being torn down. The
        // instance here is requested with literal id and key strings instead of the resource
        // values used in onCreate.
        MGBaseAbstract.getInstance(
                Vellalin.class, DemoActivity.this,
                "YOUR_APP_ID",
                "YOUR_APP_KEY"
        ).mgDestroy(DemoActivity.this);

    }
}
