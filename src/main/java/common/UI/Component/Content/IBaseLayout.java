package common.UI.Component.Content;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;

/**
 * Contract between a host activity (or frame) and the content layout it shows. The host passes
 * its life cycle, menu, back key, activity results and server pushes on to the layout on screen.
 */
public interface IBaseLayout {

    void setBundle(Bundle bundle);

    void resumeView();

    void pauseView();

    void onScreenOn();

    void onScreenOff();

    void onAnimationStart();

    void onAnimationEnd();

    void changeOrientation(int orientation);

    void onHistoryBack();

    boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data);

    boolean onLayoutPrepareOptionsMenu(Menu menu);

    boolean onLayoutOptionsItemSelected(MenuItem item);

    boolean onLayoutBackPressed();

    void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onUpdateEventChanged(CEventInfo event);

    void onUpdateEventChanged(CEventInfo[] events);

    void pushPacketData(CPacketData packetData);

    void updateViewFlag(int viewFlag);

    void onSaveInstanceState(Bundle outState);

    void setTargetView(View view);
}
