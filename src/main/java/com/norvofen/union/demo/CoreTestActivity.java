/*
 * Builds a demo screen of three buttons, each forwarding one call to the static NorvofenUnity API:
 * sign-in, a payment with a fixed order string, and quit. Setup runs once in onCreate before the
 * buttons exist.
 */
package com.norvofen.union.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvofen.union.NorvofenUnity;

/**
 * Demo screen with three buttons that call NorvofenUnity login, pay and quit.
 */
public class CoreTestActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before initView, so the SDK is set up before any button can be tapped.
        super.onCreate(savedInstanceState);
        // 初始化函数
        NorvofenUnity.init(this, true, true, "", "");
        initView();
    }

    public void initView() {
        // With no orientation set, LinearLayout places its children horizontally in one row.
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NorvofenUnity.login();
            }
        });
        Button payButton = new Button(this);
        payButton.setText("计费");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 计费函数
                String json = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, ProductName=商品名称, AppExt1=备注1}";
                // The order details travel as one pre-built string of key=value pairs, so every
                // tap sends identical data.
                NorvofenUnity.pay(json);
            }
        });
        Button quitButton = new Button(this);
        quitButton.setText("退出");
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                NorvofenUnity.quit();
            }
        });
        // Adding order fixes the left-to-right order: sign-in, payment, quit.
        layout.addView(loginButton);
        layout.addView(payButton);
        layout.addView(quitButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to NorvofenUnity unchanged, whatever its request code.
        NorvofenUnity.activityResult(requestCode, resultCode, data);
    }
}
