/*
 * Stand-in for the Firebase service client (its realtime database and its e-mail/password
 * sign-in), which can't be had here. One data tree in memory for the process, children ordered
 * by key; push() keys sort in time order; events are delivered on the main looper; objects go to
 * and from the tree through Jackson; accounts are kept in memory, each with its own uid. A listener
 * is removed only at the path it was added to, and a null child path throws.
 * setAndroidContext starts the app with an empty tree and no accounts. Only the members the app
 * calls.
 */
package com.firebase.client;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class Firebase {

    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError firebaseError);
    }

    public interface ResultHandler {
        void onSuccess();

        void onError(FirebaseError firebaseError);
    }

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object root;
    private static long lastPush;
    private static final List<Listening> listenings = new ArrayList<>();
    private static final Map<String, String[]> accounts = new HashMap<>(); // email -> {password, uid}

    private final List<String> path;

    /**
     * Only the URL's path is kept, so every host shares the one tree here; on the service the host
     * chooses the database.
     */
    public Firebase(String url) {
        this(segments(Uri.parse(url).getPath()));
    }

    private Firebase(List<String> path) {
        this.path = path;
    }

    public static synchronized void setAndroidContext(Context context) {
        root = null;
        listenings.clear();
        accounts.clear();
    }

    public Firebase child(String childPath) {
        if (childPath == null) throw new NullPointerException("child path is null");
        List<String> p = new ArrayList<>(path);
        p.addAll(segments(childPath));
        return new Firebase(p);
    }

    /**
     * Keys here are 11 characters built from a time counter alone. The service's push ids are 20
     * characters and add random characters after the time.
     */
    public Firebase push() {
        long t;
        synchronized (Firebase.class) {
            t = lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        }
        char[] key = new char[11];
        for (int i = key.length - 1; i >= 0; i--, t >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (t & 63));
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        Object stored = value == null ? null : normalize(MAPPER.convertValue(value, Object.class));
        synchronized (Firebase.class) {
            root = put(root, 0, stored);
            for (Listening l : listenings) {
                l.changed();
            }
        }
    }

    public void removeValue() {
        setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(new Listening(path, listener, true));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listen(new Listening(path, listener, false));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(new Listening(path, listener, true));
        return listener;
    }

    public void removeEventListener(Object listener) {
        synchronized (Firebase.class) {
            for (int i = listenings.size() - 1; i >= 0; i--) {
                // Only where it was added: a listener on a child stays when removed at its parent
                if (listenings.get(i).listener == listener && listenings.get(i).path.equals(path)) listenings.remove(i);
            }
        }
    }

    /**
     * Any e-mail and password are accepted here with no format check, unlike the service, which
     * refuses an invalid e-mail address.
     */
    public void createUser(final String email, final String password, final ResultHandler handler) {
        synchronized (Firebase.class) {
            final boolean taken = accounts.containsKey(email);
            if (!taken) accounts.put(email, new String[]{password, UUID.randomUUID().toString()});
            post(new Runnable() {
                public void run() {
                    if (taken) handler.onError(new FirebaseError("The specified email address is already in use."));
                    else handler.onSuccess();
                }
            });
        }
    }

    public void authWithPassword(String email, String password, final AuthResultHandler handler) {
        final String[] account;
        synchronized (Firebase.class) {
            account = accounts.get(email);
        }
        post(new Runnable() {
            public void run() {
                if (account == null) handler.onAuthenticationError(new FirebaseError("The specified user does not exist."));
                else if (!account[0].equals(password)) handler.onAuthenticationError(new FirebaseError("The specified password is incorrect."));
                else handler.onAuthenticated(new AuthData(account[1]));
            }
        });
    }

    public void changePassword(String email, final String oldPassword, final String newPassword, final ResultHandler handler) {
        final String[] account;
        synchronized (Firebase.class) {
            account = accounts.get(email);
        }
        post(new Runnable() {
            public void run() {
                if (account == null || !account[0].equals(oldPassword)) {
                    handler.onError(new FirebaseError("The specified password is incorrect."));
                } else {
                    account[0] = newPassword;
                    handler.onSuccess();
                }
            }
        });
    }

    private static List<String> segments(String p) {
        List<String> list = new ArrayList<>();
        for (String s : (p == null ? "" : p).split("/")) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    /** Maps become key-ordered trees without empty or null children; whole numbers become Long. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Copies the nodes along the path, so a value once handed to a snapshot never changes. */
    private Object put(Object node, int depth, Object value) {
        if (depth == path.size()) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(depth)), depth + 1, value);
        if (child == null) map.remove(path.get(depth));
        else map.put(path.get(depth), child);
        return map.isEmpty() ? null : map;
    }

    static Object get(List<String> at) {
        Object node = root;
        for (String key : at) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static void listen(Listening l) {
        synchronized (Firebase.class) {
            if (l.live) listenings.add(l);
            l.changed();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One listener at one path, with what it was last told. */
    private static class Listening {
        final List<String> path;
        final Object listener;
        final boolean live;
        Object value = this; // nothing told yet
        final TreeSet<String> children = new TreeSet<>();

        Listening(List<String> path, Object listener, boolean live) {
            this.path = path;
            this.listener = listener;
            this.live = live;
        }

        void changed() {
            final Object now = get(path);
            final String key = path.isEmpty() ? null : path.get(path.size() - 1);
            if (listener instanceof ValueEventListener) {
                if (value != this && Objects.equals(value, now)) return;
                value = now;
                post(new Runnable() {
                    public void run() {
                        if (!live || stillListening()) ((ValueEventListener) listener).onDataChange(new DataSnapshot(key, now));
                    }
                });
                return;
            }
            // Only additions are ever reported here. A changed or removed child makes no
            // onChildChanged or onChildRemoved call, and onCancelled is never called, unlike the
            // service client.
            Map<String, Object> map = now instanceof Map ? (Map<String, Object>) now : new TreeMap<String, Object>();
            String previous = null;
            for (final Map.Entry<String, Object> e : map.entrySet()) {
                if (!children.contains(e.getKey())) {
                    final String before = previous;
                    post(new Runnable() {
                        public void run() {
                            if (stillListening()) ((ChildEventListener) listener).onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), before);
                        }
                    });
                }
                previous = e.getKey();
            }
            children.clear();
            children.addAll(map.keySet());
        }

        boolean stillListening() {
            synchronized (Firebase.class) {
                return listenings.contains(this);
            }
        }
    }
}
