package com.alreza.common.db.dao;

import com.alreza.common.db.DbCallback;
import com.alreza.common.db.ObjectBox;
import com.alreza.common.db.model.BleLostModel;
import com.alreza.common.db.model.BleLostModel_;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

/**
 * The anti-lost tags the user bound, kept in the app's ObjectBox store (opened when first needed). Where ObjectBox
 * cannot run (its native library is served for x86 only) they are kept in memory for the process, as ObjectBox's
 * holder says.
 */
public class BleLostDao {
    private static BleLostDao instance;
    private final List<BleLostModel> memory = new ArrayList<>();

    public static synchronized BleLostDao getInstance() {
        if (instance == null) {
            instance = new BleLostDao();
        }
        return instance;
    }

    private Box<BleLostModel> box() {
        return ObjectBox.available() ? ObjectBox.boxFor(BleLostModel.class) : null;
    }

    /** All the tags bound, handed to the callback from a worker thread. */
    public void getAll(DbCallback<List<BleLostModel>> callback) {
        new Thread(() -> callback.onResult(all())).start();
    }

    public synchronized List<BleLostModel> all() {
        Box<BleLostModel> box = box();
        return box != null ? box.getAll() : new ArrayList<>(memory);
    }

    public synchronized BleLostModel getByMac(String mac) {
        Box<BleLostModel> box = box();
        if (box != null) {
            return box.query().equal(BleLostModel_.mac, mac, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build().findFirst();
        }
        for (BleLostModel model : memory) {
            if (model.mac.equals(mac)) {
                return model;
            }
        }
        return null;
    }

    public BleLostModel findByMac(String mac) {
        return getByMac(mac);
    }

    /** Saves the tag, or its changes when it is bound already. */
    public synchronized void save(BleLostModel model) {
        Box<BleLostModel> box = box();
        if (box != null) {
            BleLostModel old = getByMac(model.mac);
            if (old != null) {
                model.id = old.id;
            }
            box.put(model);
            return;
        }
        BleLostModel old = getByMac(model.mac);
        memory.remove(old);
        memory.add(model);
    }

    public synchronized void remove(String mac) {
        BleLostModel model = getByMac(mac);
        if (model != null) {
            Box<BleLostModel> box = box();
            if (box != null) {
                box.remove(model);
            } else {
                memory.remove(model);
            }
        }
    }

    public synchronized void updateName(String mac, String name) {
        BleLostModel model = getByMac(mac);
        if (model != null) {
            model.name = name;
            save(model);
        }
    }

    public synchronized void updateLost(boolean lost, String mac) {
        BleLostModel model = getByMac(mac);
        if (model != null) {
            model.lost = lost;
            save(model);
        }
    }

    public synchronized void updateFind(boolean find, String mac) {
        BleLostModel model = getByMac(mac);
        if (model != null) {
            model.find = find;
            save(model);
        }
    }
}
