/*
 * Keeps this device's battery snapshot database in step with a connected Wear node over the
 * Wearable data layer. On creation it connects the Google API client on a private handler thread,
 * picks a target node, and asks that node for snapshots from the latest stored timestamp on; a
 * RequestSyncMessage on the bus triggers the same request later. The node answers either with a
 * sync data item, whose JSON asset is parsed and inserted in one transaction before
 * SyncCompleteMessage is posted, or with a no-new-data message. The application-wide in-sync flag
 * is set when a request goes out and cleared by either answer, and onSyncRequested sends nothing
 * while it is set.
 */
package com.evrinor.wearbatterymeter.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;
import com.evrinor.wearbatterymeter.common.battery.communication.DataItemConstants;
import com.evrinor.wearbatterymeter.common.battery.communication.PathConstants;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.NoNewDataMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.RequestSyncMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.SyncCompleteMessage;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WearCommunicationService extends WearableListenerService{
    public static final String TAG = WearCommunicationService.class.getSimpleName();
    /**
     * Node that sync requests go to; taken from the first connected node at start or from a peer
     * that connects while none is set, and cleared when that node disconnects.
     */
    private Node mTargetNode;
    private GoogleApiClient mGoogleApiClient;
    private BatteryState mCurrentBatteryState;
    private Bus mBus = WearBatteryMeterApplication.getBus();
    /**
     * Handler on mHandlerThread; blocking work (connecting, awaiting results, storing sync data)
     * is posted here, and because the thread has one looper these tasks run one at a time in
     * posting order.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Timestamp of the newest stored snapshot, 0 when the database is empty; it is sent as the
     * start of the requested range and used to drop older incoming events.
     */
    private long mLastSyncedTimestamp;
    /**
     * Synchronized because onPeerConnected adds to it on the service's callback thread while the
     * handler thread reads it.
     */
    private List<Node> mConnectedNodes = Collections.synchronizedList(new ArrayList<Node>());
    BatterySnapshotDataSource mSnapshotDataSource;


    /**
     * Logs Google api client connection state changes
     */
    private GoogleApiClient.ConnectionCallbacks mGoogleApiCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "Google API Connected!");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "Google API disconnected");

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mGoogleApiCallbacks)
                .addApi(Wearable.API)
                .build();
        mHandlerThread = new HandlerThread("MonitorServiceHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Registering lets onSyncRequested receive RequestSyncMessage posts; onDestroy
        // unregisters.
        mBus.register(this);
        mSnapshotDataSource = new BatterySnapshotDataSource(this);
        try {
            // If opening fails the error is only logged, and later queries still go to this data
            // source.
            mSnapshotDataSource.open();
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }

        // Connecting and querying nodes block, so they run on the handler thread; a message queued
        // by sendMessage inside this task runs after it, when the client is already connected.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Initialization thread started!");
                mGoogleApiClient.blockingConnect();
                // Peers already reported through onPeerConnected before this task runs are kept,
                // and the node query is skipped.
                if(mConnectedNodes.isEmpty()) {
                    NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                    List<Node> nodes = result.getNodes();
                    for (Node node : nodes) {
                        mConnectedNodes.add(node);
                        Log.d(TAG, "Connected node" + node.getDisplayName() + " id: " + node.getId());
                    }
                }
                if(!mConnectedNodes.isEmpty()) {
                    // With several nodes, the first in the list becomes the target.
                    mTargetNode = mConnectedNodes.get(0);
                    Log.d(TAG, "Setting target node to: " + mTargetNode.getId() + " Id: " + mTargetNode.getDisplayName());
                }
                Log.d(TAG, "Communication service created");
                Log.d(TAG, "Starting synchronization");
                BatterySnapshotEvent latestSnapshotEvent=mSnapshotDataSource.getLatestBatteryEvent();
                if(latestSnapshotEvent != null){
                    mLastSyncedTimestamp = latestSnapshotEvent.getTimestamp();
                    Log.d(TAG, "Last synced timestamp: " + mLastSyncedTimestamp);
                }else{
                    mLastSyncedTimestamp = 0L;
                    Log.d(TAG, "No data synced previously, starting from timestamp 0");
                }

                // The flag is set before sending; sendMessage clears it again if no target node
                // exists, else it stays true until a data item or "/sync/nonewdata" arrives.
                WearBatteryMeterApplication.setIsInSync(true);
                // Every "?" in the path template is replaced by the timestamp, so with an empty
                // database the request asks for data from 0.
                sendMessage(PathConstants.PATH_SYNC_FROM.replace("?", String.valueOf(mLastSyncedTimestamp)));
            }
        });

    };

    @Override
    public void onDestroy() {
        // Quitting the looper first keeps queued tasks from being delivered after the client and
        // database below are released.
        mHandlerThread.quit();
        mGoogleApiClient.disconnect();
        mSnapshotDataSource.close();
        mBus.unregister(this);
        super.onDestroy();
    }


    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "Data changed: " + dataEvents.getStatus().toString());
        Iterator<DataEvent> iterator = dataEvents.iterator();

        while (iterator.hasNext()){
            DataEvent event = iterator.next();
            // Only the sync data item path is handled; other changed items are passed over.
            if(event.getDataItem().getUri().getPath().equals(DataItemConstants.SYNC_DATA_ITEM)){
                Log.d(TAG, "Received sync data!");
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                handleReceivedSyncData(dataMapItem);
            }
        }
        super.onDataChanged(dataEvents);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "Message received: " + messageEvent.getPath());
        // This answer ends the sync without data: subscribers get NoNewDataMessage, and clearing
        // the flag lets the next RequestSyncMessage send again.
        if(messageEvent.getPath().equals(PathConstants.PATH_SYNC_NO_NEW_DATA)){
            mBus.post(new NoNewDataMessage());
            WearBatteryMeterApplication.setIsInSync(false);
        }
        super.onMessageReceived(messageEvent);
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.d(TAG, "Peer connected: " + peer.getDisplayName() + " id: " + peer.getId());
        Log.d(TAG, "Node class: " + peer.getClass().getSimpleName());
        mConnectedNodes.add(peer);
        // A watch that connects after the start, or after the target left, becomes the target.
        if (mTargetNode == null) {
            mTargetNode = peer;
        }
        super.onPeerConnected(peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, "Peer disconnected: " + peer.getDisplayName() + " id: " + peer.getId());

        // Compared by id, since the platform may deliver another object for the same node.
        if(mTargetNode != null && mTargetNode.getId().equals(peer.getId())){
            Log.d(TAG, "Target node disconnected!");
            mTargetNode = null;
        }
        super.onPeerDisconnected(peer);
    }

    /**
     * Queues a message with no payload to the current target on the handler thread; the answer
     * comes back later through onDataChanged or onMessageReceived.
     */
    private void sendMessage(final String path){

        // The Runnable keeps the target taken when it is queued, since a disconnect in between
        // clears mTargetNode.
        final Node targetNode = mTargetNode;
        if(targetNode != null && mHandler !=null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Sending message: " + path);
                    if (mGoogleApiClient != null) {
                        // await blocks until the send completes, which is why this runs on the
                        // handler thread; a failed status is only logged and leaves the in-sync
                        // flag set.
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, targetNode.getId(), path, null).await();
                        if (!result.getStatus().isSuccess()) {
                            Log.e(TAG, "Failed to send message to wear: " + result.getStatus());
                        }
                        Log.d(TAG, "Result: " + result.getStatus());
                    }else{
                        Log.d(TAG, "Google api client is null!");
                    }

                }
            });
        }else{
            Log.e(TAG, "No device is connected or handler not yet created. Unable to send message!");
            // Nothing was sent, so no answer will end this sync.
            WearBatteryMeterApplication.setIsInSync(false);
        }
    }


    @Subscribe
    public void onSyncRequested(RequestSyncMessage message){
        Log.d(TAG, "Starting synchronization");
        // The timestamp is refreshed even when a sync is already running, so it reflects the
        // database at the time of this request.
        BatterySnapshotEvent latestSnapshotEvent=mSnapshotDataSource.getLatestBatteryEvent();
        if(latestSnapshotEvent != null){
            mLastSyncedTimestamp = latestSnapshotEvent.getTimestamp();
            Log.d(TAG, "Last synced timestamp: " + mLastSyncedTimestamp);
        }else{
            mLastSyncedTimestamp = 0L;
            Log.d(TAG, "No data synced previously starting from timestamp 0");
        }
        // The flag check keeps a second request from going out while one awaits its answer; two
        // quick RequestSyncMessage posts send one message.
        if(!WearBatteryMeterApplication.isIsInSync()) {
            WearBatteryMeterApplication.setIsInSync(true);
            sendMessage(PathConstants.PATH_SYNC_FROM.replace("?", String.valueOf(mLastSyncedTimestamp)));
        }else{
            Log.d(TAG, "Already syncing");
        }

    }

    /**
     * Called from onDataChanged; parsing and storing run on the handler thread so they neither
     * block the callback nor overlap other posted tasks.
     */
    public void handleReceivedSyncData(final DataMapItem dataMapItem){
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Gson gson = new Gson();
                // The threshold is read again here, since rows may have been stored after the
                // request was sent.
                BatterySnapshotEvent lastEvent = mSnapshotDataSource.getLatestBatteryEvent();
                if(lastEvent != null){
                    mLastSyncedTimestamp = lastEvent.getTimestamp();
                }else{
                    mLastSyncedTimestamp = 0;
                }
                Asset jsonAsset = dataMapItem.getDataMap().getAsset(DataItemConstants.SYNC_DATA_ITEM_JSON_KEY);
                // await blocks until the asset's file descriptor is available; its stream is then
                // parsed as a JSON array of snapshot events.
                DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(mGoogleApiClient, jsonAsset).await();
                InputStream inputStream = result.getInputStream();
                Reader reader = new InputStreamReader(inputStream);
                JsonReader jsonReader = new JsonReader(reader);
                Type typeOfList = new TypeToken<List<BatterySnapshotEvent>>(){}.getType();
                List<BatterySnapshotEvent> batterySnapshotEventList = gson.fromJson(jsonReader, typeOfList);
                try {
                    // Closing the JsonReader also closes the reader and asset stream beneath it.
                    jsonReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
                // All inserts share one transaction, committed by setTransactionSuccessful before
                // endTransaction.
                mSnapshotDataSource.beginTransaction();
                for(BatterySnapshotEvent event : batterySnapshotEventList){
                    // Only strictly older events are dropped: with a stored latest of 1000, an
                    // event at 999 is skipped while one at 1000 is inserted.
                    if(mLastSyncedTimestamp > event.getTimestamp()){
                        Log.d(TAG, "Sync contains already received data! Discarding");
                        continue;
                    }
                    Log.d(TAG, "Time: " + event.getTimestamp() + " percentage: " + event.getBatteryState().getPercentage());
                    mSnapshotDataSource.createBatterySnapshotEvent(event);
                }
                mSnapshotDataSource.setTransactionSuccessful();
                mSnapshotDataSource.endTransaction();
                // The threshold moves to the newest stored row, then the flag is cleared and
                // SyncCompleteMessage tells subscribers the database changed.
                mLastSyncedTimestamp = mSnapshotDataSource.getLatestBatteryEvent().getTimestamp();
                WearBatteryMeterApplication.setIsInSync(false);
                mBus.post(new SyncCompleteMessage());

            }
        });
    }

}
