package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.coins.DayTaskList;
import com.alreza.common.model.coins.DayTaskMarketList;
import com.alreza.common.model.coins.DayTaskRecordList;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** The user's coins: the day tasks and their rewards, the coin market and the exchange records. */
public class CoinController {
    private static CoinController instance;
    private final ApiClient apiClient;

    public static synchronized CoinController getInstance(Context context) {
        if (instance == null) {
            instance = new CoinController(context.getApplicationContext());
        }
        return instance;
    }

    private CoinController(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Today's tasks with their state, and the timed reward (Other). */
    public void getDayTaskList(ResponseCallback<DayTaskList> callback) {
        apiClient.post("coins/taskList", DayTaskList.class, callback);
    }

    /** Claims a finished task's coins; Data's Status is 0 when they were given. */
    public void claim(int action, int type, ResponseCallback<JSONObject> callback) {
        apiClient.post("coins/claim", JSONObject.class, callback, "Action", action, "Type", type);
    }

    /** The goods of the market with the user's coins (AllCoins). */
    public void getDayTaskMarketList(ResponseCallback<DayTaskMarketList> callback) {
        apiClient.post("coins/market", DayTaskMarketList.class, callback);
    }

    /** Exchanges coins for a good; Data's Status is 0 when done, else the coins were too few. */
    public void exchangeDayTaskGoods(String id, ResponseCallback<JSONObject> callback) {
        apiClient.post("coins/exchange", JSONObject.class, callback, "ID", id);
    }

    /** The user's exchanges, newest first, after the record startId (empty: from the newest). */
    public void getDayTaskRecordList(String startId, ResponseCallback<DayTaskRecordList> callback) {
        apiClient.post("coins/records", DayTaskRecordList.class, callback, "StartID", startId);
    }
}
