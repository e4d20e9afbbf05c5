/*
 * Runs in the background on the watch, recording a battery snapshot in the local database on every
 * battery change broadcast and serving sync requests that arrive as Wearable messages. onCreate
 * builds the GoogleApiClient, starts a HandlerThread, opens the data source, posts a task that
 * connects and picks a target node, records the current sticky battery state and then registers
 * for further changes. Blocking Wearable calls (connect, node lookup, message send, data item put)
 * run as runnables on that handler thread. onMessageReceived parses the start timestamp out of the
 * path and hands it to handleSyncRequest, which answers with a data item or a "no new data"
 * message. Peer callbacks keep mConnectedNodes and mTargetNode current, and onDestroy unregisters,
 * stops the thread, disconnects and closes the source.
 */
package com.evrinor.wearbatterymeter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;
import com.evrinor.wearbatterymeter.common.battery.communication.DataItemConstants;
import com.evrinor.wearbatterymeter.common.battery.communication.PathConstants;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class MonitorService extends WearableListenerService {

    public static final String TAG = MonitorService.class.getSimpleName();
    /**
     * One instance, created in onCreate and overwritten in place by every storeBatteryState call.
     * Each snapshot is given this same object.
     */
    private BatteryState mCurrentBatteryState;

    private GoogleApiClient mGoogleApiClient;
    private HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so posted runnables run one at a time in posting order.
     */
    private Handler mHandler;

    /**
     * Wrapped as synchronized because it is filled both from the handler thread's startup task and
     * from onPeerConnected. Nothing removes entries, and a reconnecting peer is added again.
     */
    private List<Node> mConnectedNodes = Collections.synchronizedList(new ArrayList<Node>());
    /**
     * Null whenever no peer is known or the current target has disconnected; sendMessage then
     * sends nothing.
     */
    private Node mTargetNode;

    private BatterySnapshotDataSource mSnapshotDataSource;

    private GoogleApiClient.ConnectionCallbacks mGoogleApiCallbacks = new GoogleApiClient
            .ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "Google API Connected!");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "Google API disconnected");
        }
    };


    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            // Screen on and off are only logged; nothing else reacts to them.
            if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "Screen on!");
            }

            if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "Screen off!");
            }
        }
    };

    private BroadcastReceiver mBatteryChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals(Intent.ACTION_BATTERY_CHANGED)) {
                Log.d(TAG, "Battery status changed!");
                storeBatteryState(intent);
            }
        }
    };

    /**
     * Private method for storing {@link com.evrinor.wearbatterymeter.common.battery.BatteryState}
     *
     * @param batteryStatus battery {@link android.content.Intent} containing battery status
     */
    synchronized private void storeBatteryState(Intent batteryStatus) {
        // -1 marks a missing extra for each field read here.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        mCurrentBatteryState.setUsb(plugStatus == BatteryManager.BATTERY_PLUGGED_USB);
        mCurrentBatteryState.setAc(plugStatus == BatteryManager.BATTERY_PLUGGED_AC);
        mCurrentBatteryState.setWireless(plugStatus == BatteryManager.BATTERY_PLUGGED_WIRELESS);
        // Provisional value, replaced at the end of the method. For example, with no plug extra
        // plugStatus is -1, which sets it to true here, but the final recomputation makes it false
        // because none of USB, AC or wireless matched.
        mCurrentBatteryState.setPluggedIn(plugStatus != 0);

        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        int chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        boolean charging = chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean full = chargingStatus == BatteryManager.BATTERY_STATUS_FULL;

        mCurrentBatteryState.setFull(full);
        mCurrentBatteryState.setCharging(charging);
        Log.d(TAG, "Level: " + level + " Scale: " + scale + " Plugged state: " + plugStatus +
                   " Temp: " + temperature);
        Log.d(TAG, "Usb: " + mCurrentBatteryState.isUsb()
                   + " Ac: " + mCurrentBatteryState.isAc() + " Wireless: " +
                   mCurrentBatteryState.isWireless()
        );
        Log.d(TAG, "Charging: " + charging + " Full: " + full);

        // The check only logs. The percentage is still computed and stored below: level -1 with
        // scale 100 gives -1.0.
        if (level == -1 || scale == -1) {
            Log.d(TAG, "Error in battery changed intent!");
        }

        // Scales level by scale into a percentage. For example, level 45 with scale 100 gives
        // 45.0, and level 3 with scale 5 gives 60.0.
        float percentage = ((float) level / (float) scale) * 100f;
        mCurrentBatteryState.setPercentage(percentage);
        mCurrentBatteryState.setTemperature(temperature);

        mCurrentBatteryState.setPluggedIn(mCurrentBatteryState.isAc() ||
                                          mCurrentBatteryState.isUsb() ||
                                          mCurrentBatteryState.isWireless());


        BatterySnapshotEvent snapshotEvent = new BatterySnapshotEvent();
        // Wall-clock milliseconds, which the activity plots on its x axis and handleSyncRequest
        // compares against a sync's start time.
        snapshotEvent.setTimestamp(System.currentTimeMillis());
        snapshotEvent.setBatteryState(mCurrentBatteryState);

        Log.d(TAG, "saving current snapshot");
        mSnapshotDataSource.createBatterySnapshotEvent(snapshotEvent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creating monitor service");


        // Only built here. The connection itself is made with blockingConnect on the handler
        // thread, because that call blocks.
        mGoogleApiClient = new GoogleApiClient.Builder(MonitorService.this)
                .addConnectionCallbacks(mGoogleApiCallbacks)
                .addApi(Wearable.API)
                .build();
        mHandlerThread = new HandlerThread("MonitorServiceHandlerThread");
        // The thread must be started before getLooper() is called; otherwise the Handler would
        // have no looper to bind to.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        mSnapshotDataSource = new BatterySnapshotDataSource(this);
        try {
            mSnapshotDataSource.open();
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }

        //Startup thread for google play connection nodes discovery, etc.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Initialization thread started!");
                mGoogleApiClient.blockingConnect();
                // Peers reported through onPeerConnected before this task runs are kept, and the
                // node lookup is skipped in that case.
                if (mConnectedNodes.isEmpty()) {
                    NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes
                            (mGoogleApiClient).await();
                    for (Node node : result.getNodes()) {
                        mConnectedNodes.add(node);
                        Log.d(TAG, "Connected node" + node
                                .getDisplayName() + " id: " + node.getId());
                    }
                }

                if (!mConnectedNodes.isEmpty()) {
                    // The first connected node becomes the target for sendMessage; a peer that
                    // connects after it is cleared takes its place.
                    mTargetNode = mConnectedNodes.get(0);
                    Log.d(TAG, "Setting target node to: " + mTargetNode.getId()
                               + " Id: " + mTargetNode.getDisplayName());
                }
                Log.d(TAG, "Monitor service created");
            }
        });

        IntentFilter onOffIntentFilter = new IntentFilter();
        onOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        onOffIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenStateReceiver, onOffIntentFilter);

        // Always true on a fresh onCreate, since the field starts null. Passing a null receiver
        // makes registerReceiver return the current sticky battery intent without registering
        // anything, so a snapshot is stored straight away.
        if (mCurrentBatteryState == null) {
            mCurrentBatteryState = new BatteryState();
            Log.d(TAG, "Battery state was null, populating with new data");
            Intent intentBatteryState = registerReceiver(
                    null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            );
            storeBatteryState(intentBatteryState);
        }
        // Registered once the state exists, since the sticky intent may reach the receiver as it
        // registers.
        IntentFilter batteryChangedIntentFilter = new IntentFilter();
        batteryChangedIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryChangeBroadcastReceiver, batteryChangedIntentFilter);
    }


    @Override
    public void onDestroy() {
        // Receivers are unregistered before the data source is closed, so no later battery
        // broadcast reaches storeBatteryState after close.
        unregisterReceiver(mScreenStateReceiver);
        unregisterReceiver(mBatteryChangeBroadcastReceiver);
        // Runnables still waiting in the queue are dropped.
        mHandlerThread.quit();
        mGoogleApiClient.disconnect();
        mSnapshotDataSource.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "Action: " + action);
            }
            Intent originalIntent = intent.getParcelableExtra("originalIntent");
            if (originalIntent != null) {
                String originalIntentAction = originalIntent.getAction();
                if (originalIntentAction != null) {
                    Log.d(TAG, "Received: " + originalIntentAction);
                } else {
                    Log.e(TAG, "Original intent action is null!");
                }
            } else {
                Log.d(TAG, "Original intent extra is null!");
            }

        } else {
            Log.e(TAG, "Null intent at start!");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "Data changed: " + dataEvents.getStatus().toString());
        super.onDataChanged(dataEvents);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "Message received: " + messageEvent.getPath());
        String path = messageEvent.getPath();
        // The "?" is stripped from PATH_SYNC_FROM before the contains test. The fourth piece of
        // the split path is the start timestamp: "/x/y/5000" splits into "", "x", "y", "5000", so
        // the sync starts from 5000. The end is passed as -1.
        if (path.contains(PathConstants.PATH_SYNC_FROM.replace("?", ""))) {
            Log.d(TAG, "Sync requested, from: " + path.split("/")[3]);
            handleSyncRequest(Long.parseLong(path.split("/")[3]), -1);
        }
        super.onMessageReceived(messageEvent);
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.d(TAG, "Peer connected: " + peer.getDisplayName() + " id: " + peer.getId());
        Log.d(TAG, "Node class: " + peer.getClass().getSimpleName());
        mConnectedNodes.add(peer);
        // The first peer to connect while no target is set becomes the target.
        if (mTargetNode == null) {
            mTargetNode = peer;
        }
        super.onPeerConnected(peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, "Peer disconnected: " + peer.getDisplayName() + " id: " + peer.getId());
        // Compared by id, since a disconnect event may carry a different Node object for the same
        // node.
        if (mTargetNode != null && mTargetNode.getId().equals(peer.getId())) {
            Log.d(TAG, "Target node disconnected!");
            mTargetNode = null;
        }
        super.onPeerDisconnected(peer);
    }

    /**
     * Sends given message string to currently targeted node
     *
     * @param messageString message to be sent
     * @return Send message result, or null when no target node is connected
     */
    private MessageApi.SendMessageResult sendMessage(String messageString) {
        // await() blocks, so this is only called on the handler thread. The target is read once,
        // since a disconnect on the main thread may clear it meanwhile.
        Node targetNode = mTargetNode;
        if (targetNode == null) {
            Log.e(TAG, "No device is connected. Unable to send message!");
            return null;
        }
        // Passes no payload; the path string is the whole message.
        MessageApi.SendMessageResult result =
                Wearable.MessageApi.sendMessage(
                        mGoogleApiClient,
                        targetNode.getId(),
                        messageString,
                        null)
                        .await();
        // A failed status is only logged and still returned to the caller.
        if (!result.getStatus().isSuccess()) {
            Log.e(TAG, "Failed to send message to wear: " + result.getStatus());
        }
        return result;
    }

    /**
     * Method for handling synchronization of data from and to specific timestamps.
     *
     * @param from Miliseconds since 1970 from which data needs to be synchronized
     * @param to   Miliseconds since 1970 to which data needs to be synchronized; only logged.
     */
    public void handleSyncRequest(final long from, final long to) {
        // Posted to the handler thread because the send and put calls below block with await().
        // The same queue also holds the startup task, so a sync posted early runs after the node
        // lookup.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Handling sync from: " + new DateTime(from).toString() + " to " + to);


                List<BatterySnapshotEvent> deltaEvents = mSnapshotDataSource
                        .getAllBaterySnapshotEventsFrom(from);
                Log.d(TAG, "delta size: " + deltaEvents.size());
                if (deltaEvents.size() > 0) {
                    Log.d(TAG, "First in delta: " +
                               new DateTime(deltaEvents.get(0).getTimestamp()).toString());
                }
                // An empty delta is answered with a message to the target node. Its null result,
                // when no target exists, is ignored.
                if (deltaEvents.size() == 0) {
                    Log.d(TAG, "No new data to sync");
                    sendMessage(PathConstants.PATH_SYNC_NO_NEW_DATA);
                } else {
                    Gson gson = new Gson();
                    // The whole event list goes into one JSON array. It is stored as an Asset
                    // under SYNC_DATA_ITEM_JSON_KEY in the data item at SYNC_DATA_ITEM, and the
                    // bytes use the platform default charset.
                    String json = gson.toJson(deltaEvents);
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest
                            .create(DataItemConstants.SYNC_DATA_ITEM);
                    putDataMapRequest.getDataMap().putAsset(DataItemConstants.SYNC_DATA_ITEM_JSON_KEY, Asset.createFromBytes(json
                            .getBytes()));

                    DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem
                            (mGoogleApiClient, putDataMapRequest.asPutDataRequest())
                            .await();

                    Status status = dataItemResult.getStatus();

                    // The put's status is only logged; a failed put is neither retried nor
                    // reported to the requester.
                    Log.d(TAG, "Put data item status: " + status.getStatusMessage());
                }

            }
        });
    }


}
