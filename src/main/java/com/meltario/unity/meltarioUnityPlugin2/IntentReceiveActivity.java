/*
 * Receives a launch through a URL scheme, records that scheme in the app's private preferences,
 * then hands off to the Unity player. onCreate writes the flag, parks the instance in a static
 * field and posts a message with a 10 ms delay; the static handler then starts
 * UnityPlayerProxyActivity, finishes this activity and clears the field.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayerProxyActivity;

public class IntentReceiveActivity extends Activity {

    /**
     * Shared between onCreate and the handler; it is null after the hand-off, so a later message
     * does nothing.
     */
    private static Activity mThisActivity = null;

    // 遷移用Handler
    private static Handler mMoveActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mThisActivity != null) {
                // インテント作成
                Intent intent = new Intent(mThisActivity.getApplication(), UnityPlayerProxyActivity.class);

                // インテント呼び出し
                mThisActivity.startActivity(intent);

                mThisActivity.finish();

                mThisActivity = null;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The scheme of the launching URI becomes the key, set to 1, in preferences named after
        // the package.
        editor.putInt(getIntent().getData()
                .getScheme(), 1);
        editor.commit();

        // インスタンスを保持
        mThisActivity = this;

        // 画面遷移用Handlerを呼び出す
        mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);

        return;
    }

    /**
     * Left empty so the back button cannot leave this screen during the hand-off.
     */
    @Override
    public void onBackPressed() {
        //ホストアプリ立ち上げを行うActivityだけに
        //戻るボタン押下によるスキームからの戻りを無効にする
    }
}
