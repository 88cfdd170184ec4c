/*
 * Records each lifecycle callback it receives as a short tag in one static list, in call order, so
 * a test can check the sequence an adapter was driven through. Being static, the list is shared by
 * every instance. Only onDestroy also passes the call on to the parent; every other override
 * replaces the parent's handling with the record alone.
 */
package com.norvofen.union.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * A demo adapter that also records the lifecycle calls it is given; chosen with access_platform=spy.
 */
public class NorvofenSpy extends NorvofenDemo {
    public static final List<String> calls = new ArrayList<>();

    @Override public void onStart() { calls.add("start"); }
    @Override public void onRestart() { calls.add("restart"); }
    @Override public void onResume(android.app.Activity activity) { calls.add("resume"); }
    @Override public void onPause() { calls.add("pause"); }
    @Override public void onStop() { calls.add("stop"); }
    @Override public void onNewIntent(android.content.Intent intent) { calls.add("newIntent"); }
    @Override public void onBackPressed() { calls.add("back"); }
    @Override public void onSaveInstanceState(android.os.Bundle outState) { calls.add("save"); }
    @Override public void onConfigurationChanged(android.content.res.Configuration c) { calls.add("config"); }
    /**
     * The request code is appended to the tag, so request code 7 is recorded as "result7".
     */
    @Override public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) { calls.add("result" + requestCode); }
    @Override public void finish() { calls.add("finish"); }
    @Override public void onDestroy() { calls.add("destroy"); super.onDestroy(); }
}
