/*
 * Imitates the Wearable data layer in one JVM. Nodes are added with connect, data items are kept
 * in a static map keyed by path, and messages or data changes are posted to listener services on
 * the main looper, where each service is built and created on first use and then reused. Every
 * task a client returns here is already complete, unlike Play services, whose tasks finish later.
 */
package wear;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' Wearable data layer, the service behind play-services-wearable's clients, which
 * Robolectric has not: the nodes connected to this device (each with its capabilities and the listener service of
 * its app), the data items of the network (a put replaces the item at its path and is handed to every app's
 * listener as a change) and messages (handed to the addressed node's listener). Both apps of a test run in its JVM;
 * the data layer calls their listeners on the main thread. Installed as Robolectric's shadow of Wearable
 * ({@code @Config(shadows = WearDataLayer.class)}); only the members the apps call do anything.
 */
@Implements(Wearable.class)
public class WearDataLayer {
    private static final List<Peer> peers = new ArrayList<>();
    private static final Map<String, DataItem> items = new LinkedHashMap<>();
    private static final Map<Class<?>, WearableListenerService> running = new HashMap<>();
    private static Class<? extends WearableListenerService> localListener;

    /** The app on this device listens with this service. */
    public static void thisDevice(Class<? extends WearableListenerService> listener) {
        localListener = listener;
    }

    /** A node comes in reach: its id, name, its app's listener service (or null) and the capabilities it declares. */
    public static void connect(String id, String name, Class<? extends WearableListenerService> listener, String... capabilities) {
        peers.add(new Peer(id, name, listener, capabilities));
    }

    /** The node goes out of reach. */
    public static void disconnect(String id) {
        peers.removeIf(peer -> peer.id.equals(id));
    }

    @Implementation
    protected static DataClient getDataClient(Context context) {
        return new Data(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new Messages(context);
    }

    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        return new Nodes(context);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return new Capabilities(context);
    }

    private static void deliver(Class<? extends WearableListenerService> listener, Handover handover) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            WearableListenerService service = running.get(listener);
            if (service == null) {
                ServiceController<? extends WearableListenerService> started = Robolectric.buildService(listener);
                service = started.get();
                running.put(listener, service);
                started.create();
            }
            handover.to(service);
        });
    }

    /**
     * The library's buffers rest on its DataHolder, whose bytecode (built for Android) the JVM's verifier refuses; so
     * a buffer here is made without running its constructor and iterates the given entries.
     */
    private static <B extends Listed<?>> B buffer(Class<B> type, List<?> entries) {
        try {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object allocator = unsafe.get(null);
            B buffer = type.cast(allocator.getClass().getMethod("allocateInstance", Class.class).invoke(allocator, type));
            buffer.setEntries(entries);
            return buffer;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Listed<T> {
        void setEntries(List<?> entries);
    }

    @SuppressWarnings("unchecked")
    private static final class Items extends DataItemBuffer implements Listed<DataItem> {
        private List<DataItem> entries;

        private Items() {
            super(null); // never run: see buffer()
        }

        @Override public void setEntries(List<?> entries) { this.entries = (List<DataItem>) entries; }
        @Override public int getCount() { return entries.size(); }
        @Override public Iterator<DataItem> iterator() { return entries.iterator(); }
        /**
         * Releases nothing and leaves the entries readable, unlike a library buffer, which frees
         * its data when released.
         */
        @Override public void release() { }
    }

    @SuppressWarnings("unchecked")
    private static final class Events extends DataEventBuffer implements Listed<DataEvent> {
        private List<DataEvent> entries;

        private Events() {
            super(null); // never run: see buffer()
        }

        @Override public void setEntries(List<?> entries) { this.entries = (List<DataEvent>) entries; }
        @Override public int getCount() { return entries.size(); }
        @Override public Iterator<DataEvent> iterator() { return entries.iterator(); }
        @Override public void release() { }
    }

    private interface Handover {
        void to(WearableListenerService service);
    }

    private static final class Peer implements Node {
        final String id;
        final String name;
        final Class<? extends WearableListenerService> listener;
        final Set<String> capabilities = new HashSet<>();

        Peer(String id, String name, Class<? extends WearableListenerService> listener, String[] capabilities) {
            this.id = id;
            this.name = name;
            this.listener = listener;
            Collections.addAll(this.capabilities, capabilities);
        }

        @Override public String getDisplayName() { return name; }
        @Override public String getId() { return id; }
        /**
         * Always true here, whereas Play services reports whether the node is actually nearby.
         */
        @Override public boolean isNearby() { return true; }
    }

    /** A data item as the network keeps it: the request's path, bytes and no assets. */
    private static final class Item implements DataItem {
        final Uri uri;
        byte[] data;

        Item(PutDataRequest request) {
            uri = request.getUri();
            data = request.getData();
        }

        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        /**
         * Returns the same mutable object, whereas the library's freeze gives an immutable copy
         * that stays valid after its buffer is released.
         */
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class Data extends DataClient {
        Data(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            Item item = new Item(request);
            synchronized (items) {
                items.put(item.uri.getPath(), item);
            }
            DataEvent change = new DataEvent() {
                @Override public int getType() { return DataEvent.TYPE_CHANGED; }
                @Override public DataItem getDataItem() { return item; }
                @Override public DataEvent freeze() { return this; }
                @Override public boolean isDataValid() { return true; }
            };
            List<Class<? extends WearableListenerService>> listeners = new ArrayList<>();
            listeners.add(localListener);
            for (Peer peer : peers) listeners.add(peer.listener);
            for (Class<? extends WearableListenerService> listener : listeners) {
                deliver(listener, service -> service.onDataChanged(buffer(Events.class, Collections.singletonList(change))));
            }
            return Tasks.forResult(item);
        }

        @Override
        public Task<DataItemBuffer> getDataItems() {
            List<DataItem> all;
            synchronized (items) {
                all = new ArrayList<>(items.values());
            }
            return Tasks.forResult(buffer(Items.class, all));
        }

        @Override public Task<Void> addListener(OnDataChangedListener l) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnDataChangedListener l, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Integer> deleteDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<Integer> deleteDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItem> getDataItem(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { throw new UnsupportedOperationException(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnDataChangedListener l) { throw new UnsupportedOperationException(); }
    }

    private static final class Messages extends MessageClient {
        private static int requestId;

        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            for (Peer peer : peers) {
                if (peer.id.equals(nodeId)) {
                    int id = ++requestId;
                    deliver(peer.listener, service -> service.onMessageReceived(new MessageEvent() {
                        @Override public byte[] getData() { return data; }
                        @Override public String getPath() { return path; }
                        @Override public int getRequestId() { return id; }
                        // A fixed source id, whereas Play services gives the sending node's id.
                        @Override public String getSourceNodeId() { return "local"; }
                    }));
                    return Tasks.forResult(id);
                }
            }
            return Tasks.forException(new ApiException(new Status(4000, "TARGET_NODE_NOT_CONNECTED")));
        }

        @Override public Task<Void> addListener(OnMessageReceivedListener l) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener l, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService s, String path) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService s, String path, String node) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnMessageReceivedListener l) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeRpcService(RpcService s) { throw new UnsupportedOperationException(); }
        @Override public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) { throw new UnsupportedOperationException(); }
    }

    private static final class Nodes extends NodeClient {
        Nodes(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            return Tasks.forResult(new ArrayList<>(peers));
        }

        @Override public Task<String> getCompanionPackageForNode(String nodeId) { throw new UnsupportedOperationException(); }
        @Override public Task<Node> getLocalNode() { throw new UnsupportedOperationException(); }
        @Override public Task<String> getNodeId(String nodeId) { throw new UnsupportedOperationException(); }
    }

    private static final class Capabilities extends CapabilityClient {
        Capabilities(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<CapabilityInfo> getCapability(String name, int filter) {
            Set<Node> nodes = new HashSet<>();
            for (Peer peer : peers) {
                if (peer.capabilities.contains(name)) nodes.add(peer);
            }
            return Tasks.forResult(new CapabilityInfo() {
                @Override public String getName() { return name; }
                @Override public Set<Node> getNodes() { return nodes; }
            });
        }

        @Override public Task<Void> addListener(OnCapabilityChangedListener l, String name) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnCapabilityChangedListener l, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addLocalCapability(String name) { throw new UnsupportedOperationException(); }
        @Override
        public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) {
            Map<String, CapabilityInfo> all = new HashMap<>();
            for (Peer peer : peers) {
                for (String name : peer.capabilities) all.put(name, getCapability(name, filter).getResult());
            }
            return Tasks.forResult(all);
        }

        @Override public Task<Boolean> removeListener(OnCapabilityChangedListener l) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnCapabilityChangedListener l, String name) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> removeLocalCapability(String name) { throw new UnsupportedOperationException(); }
    }
}
