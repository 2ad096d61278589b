/*
 * API server stand-in: the wallet. Balances, pay passwords and the WeChat account for withdrawals
 * (wallet_balances), transactions (wallet_transactions), gift coupons (wallet_coupons, received
 * ones in wallet_coupon_receipts), coupons for payments and redeem codes (wallet_tickets),
 * top-up amounts (wallet_recharge) and pay orders (wx_orders, alipay_orders), all keyed by uid.
 * A pay order stays unpaid: the stand-in takes no payment.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers route handlers that read and change rows of the shared Store in place, so each route
 * sees the others' changes at once. wallet() creates a zero-balance row on first use. A ticket
 * counts as used only when its stored state is "1"; otherwise it is worked out on every read by
 * comparing its yyyy-MM-dd expiry_date with today's date. Withdrawal checks the pay password and
 * the balance, subtracts the amount as a BigDecimal and records a negative transaction. The
 * register coupon and gift coupons each issue a 30-day ticket, with repeats blocked by the
 * ticket's source or by a receipt row.
 */
class WalletRoutes {
    /** The coupon a new user receives (user_info/register_receive_ticket). */
    static final String REGISTER_TICKET_FEE = "20";

    static void register(ApiServer server) {
        Store store = server.store;

        server.route("account/get_balance", r -> {
            JSONObject wallet = wallet(store, r.need("uid"));
            return new JSONObject().put("balance", wallet.optString("balance"))
                    .put("wx_open_id", wallet.optString("wx_open_id"));
        });
        server.route("account/account_list", r -> {
            String uid = r.need("uid");
            List<JSONObject> rows = store.where("wallet_transactions", "uid", uid);
            Collections.reverse(rows);
            return new JSONObject().put("balance", wallet(store, uid).optString("balance"))
                    .put("coupon", usableTickets(store, uid).size())
                    .put("detail", Store.page(rows, r.intParam("page", 0), r.intParam("pre_page_count", 20)));
        });
        server.route("account/update_pay_pwd", r -> {
            String password = r.param("password");
            if (!password.matches("\\d{6}")) {
                throw new ApiServer.ApiError(20001, "支付密码须为6位数字");
            }
            wallet(store, r.need("uid")).put("pay_password", password);
            return new JSONArray();
        });
        server.route("account/bind_wechat", r -> {
            String uid = r.need("uid");
            wallet(store, uid).put("wx_open_id", r.need("open_id"));
            return new JSONObject().put("uid", uid);
        });
        server.route("account/withdraw_cash", r -> withdraw(store, r));

        server.route("activity/show_recharge_money_list", r -> store.table("wallet_recharge"));
        server.route("pay/create_wx_order", r -> {
            JSONObject order = order(store, r, "wechat");
            return new JSONObject().put("trade_no", order.optString("trade_no"))
                    .put("prepay_id", "wx" + order.optString("trade_no"))
                    .put("nonce_str", Long.toHexString(System.nanoTime()))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        });
        server.route("pay/create_alipay_order", r -> new JSONObject()
                .put("trade_no", order(store, r, "alipay").optString("trade_no")));
        server.route("pay/query_wx_order", r -> {
            JSONObject order = store.find("wx_orders", "trade_no", r.need("trade_no"));
            if (order == null) {
                throw new ApiServer.ApiError(20010, "订单不存在");
            }
            if (!"1".equals(order.optString("state"))) {
                throw new ApiServer.ApiError(20011, "订单未支付");
            }
            return new JSONArray();
        });

        server.route("ticket/ticket_list", r -> {
            String uid = r.need("uid");
            List<JSONObject> rows = "2".equals(r.param("type")) ? pastTickets(store, uid) : usableTickets(store, uid);
            int size = r.intParam("pre_page_count", 0);
            if (size > 0) {
                int from = Math.min(rows.size(), r.intParam("page", 0) * size);
                rows = rows.subList(from, Math.min(rows.size(), from + size));
            }
            JSONArray list = new JSONArray();
            for (JSONObject row : rows) {
                list.put(ticket(row));
            }
            return list;
        });
        server.route("ticket/get_ticket_by_code", r -> {
            String uid = r.need("uid");
            JSONObject row = store.find("wallet_tickets", "ticket_no", r.need("ticket_no").trim());
            if (row == null) {
                throw new ApiServer.ApiError(20020, "兑换码无效");
            }
            if (!row.optString("uid").isEmpty()) {
                throw new ApiServer.ApiError(20021, "兑换码已被使用");
            }
            if (!"0".equals(state(row))) {
                throw new ApiServer.ApiError(20022, "兑换码已过期");
            }
            row.put("uid", uid);
            return ticket(row);
        });
        server.route("user_info/register_receive_ticket", r -> {
            String uid = r.need("uid");
            for (JSONObject row : store.where("wallet_tickets", "uid", uid)) {
                if ("register".equals(row.optString("source"))) {
                    throw new ApiServer.ApiError(20030, "已领取过新手代金券");
                }
            }
            JSONObject row = newTicket(store, uid, REGISTER_TICKET_FEE).put("source", "register");
            return new JSONObject().put("ticket_fee", row.optString("ticket_fee"));
        });

        server.route("coupon/coupon_detail", r -> {
            String uid = r.param("uid");
            JSONArray detail = new JSONArray();
            boolean open = false;
            for (JSONObject gift : store.rows("wallet_coupons")) {
                boolean received = received(store, uid, gift.optString("type"));
                open |= !received;
                detail.put(new JSONObject(gift.toString()).put("is_receive", received ? "1" : "0"));
            }
            return new JSONObject().put("is_valid", open ? 1 : 0).put("coupon_detail", detail);
        });
        server.route("coupon/receive_coupon", r -> {
            String uid = r.need("uid");
            String type = r.need("type");
            JSONObject gift = store.find("wallet_coupons", "type", type);
            if (gift == null) {
                throw new ApiServer.ApiError(20040, "没有这种礼券");
            }
            if (received(store, uid, type)) {
                throw new ApiServer.ApiError(20041, "已领取过");
            }
            store.table("wallet_coupon_receipts").put(new JSONObject().put("uid", uid).put("type", type));
            newTicket(store, uid, gift.optString("coupon")).put("source", "gift" + type);
            return new JSONArray();
        });
    }

    /** The wallet of a uid, made empty on first use. */
    static JSONObject wallet(Store store, String uid) throws JSONException {
        JSONObject wallet = store.find("wallet_balances", "uid", uid);
        if (wallet == null) {
            wallet = new JSONObject().put("uid", uid).put("balance", "0.00").put("pay_password", "").put("wx_open_id", "");
            store.table("wallet_balances").put(wallet);
        }
        return wallet;
    }

    private static JSONArray withdraw(Store store, ApiServer.Request r) throws ApiServer.ApiError, JSONException {
        String uid = r.need("uid");
        JSONObject wallet = wallet(store, uid);
        if (wallet.optString("pay_password").isEmpty()) {
            throw new ApiServer.ApiError(20002, "请先设置支付密码");
        }
        if (!wallet.optString("pay_password").equals(r.param("pay_password"))) {
            throw new ApiServer.ApiError(20003, "支付密码错误");
        }
        BigDecimal fee;
        try {
            fee = new BigDecimal(r.need("total_fee").trim()).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(20004, "提现金额有误");
        }
        if (fee.compareTo(new BigDecimal("0.01")) < 0) {
            throw new ApiServer.ApiError(20004, "最少提现0.01元");
        }
        BigDecimal balance = new BigDecimal(wallet.optString("balance"));
        if (fee.compareTo(balance) > 0) {
            throw new ApiServer.ApiError(20005, "余额不足");
        }
        String to;
        if ("2".equals(r.param("pay_type"))) {
            to = "支付宝 " + r.need("account");
        } else if (wallet.optString("wx_open_id").isEmpty()) {
            throw new ApiServer.ApiError(20006, "未绑定微信");
        } else {
            to = "微信";
        }
        wallet.put("balance", balance.subtract(fee).toPlainString());
        store.table("wallet_transactions").put(new JSONObject().put("uid", uid).put("title", "提现")
                .put("total_fee", "-" + fee.toPlainString()).put("description", "提现到" + to)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                .put("trade_type", 1));
        return new JSONArray();
    }

    /** A pay order of the request's uid and amount; it stays unpaid (state "0"). */
    private static JSONObject order(Store store, ApiServer.Request r, String way) throws ApiServer.ApiError, JSONException {
        String uid = r.need("uid");
        BigDecimal fee;
        try {
            fee = new BigDecimal(r.need("total_fee"));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(20012, "金额有误");
        }
        if (fee.signum() <= 0) {
            throw new ApiServer.ApiError(20012, "金额有误");
        }
        JSONObject order = new JSONObject().put("trade_no", "T" + store.newId()).put("uid", uid)
                .put("total_fee", fee.toPlainString()).put("type", r.param("type")).put("way", way)
                .put("description", r.param("description")).put("coupon", r.param("coupon")).put("state", "0");
        store.table("wechat".equals(way) ? "wx_orders" : "alipay_orders").put(order);
        return order;
    }

    /** "0" usable, "1" used, "2" expired (past its expiry date). */
    private static String state(JSONObject ticket) {
        if ("1".equals(ticket.optString("state"))) {
            return "1";
        }
        return ticket.optString("expiry_date").compareTo(today()) < 0 ? "2" : "0";
    }

    /** The uid's usable coupons, the one expiring first first. */
    private static List<JSONObject> usableTickets(Store store, String uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("wallet_tickets", "uid", uid)) {
            if ("0".equals(state(row))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.optString("expiry_date").compareTo(b.optString("expiry_date")));
        return rows;
    }

    /** The uid's used or expired coupons, the latest first. */
    private static List<JSONObject> pastTickets(Store store, String uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("wallet_tickets", "uid", uid)) {
            if (!"0".equals(state(row))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.optString("expiry_date").compareTo(a.optString("expiry_date")));
        return rows;
    }

    private static JSONObject ticket(JSONObject row) throws JSONException {
        return new JSONObject().put("ticket_no", row.optString("ticket_no")).put("ticket_fee", row.optString("ticket_fee"))
                .put("expiry_date", row.optString("expiry_date")).put("state", state(row));
    }

    /** A new coupon of fee for the uid, valid for 30 days. */
    private static JSONObject newTicket(Store store, String uid, String fee) throws JSONException {
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        JSONObject row = new JSONObject().put("ticket_no", "Q" + store.newId()).put("uid", uid)
                .put("ticket_fee", fee).put("expiry_date", expiry).put("state", "0");
        store.table("wallet_tickets").put(row);
        return row;
    }

    private static boolean received(Store store, String uid, String type) {
        for (JSONObject row : store.where("wallet_coupon_receipts", "uid", uid)) {
            if (type.equals(row.optString("type"))) {
                return true;
            }
        }
        return false;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
