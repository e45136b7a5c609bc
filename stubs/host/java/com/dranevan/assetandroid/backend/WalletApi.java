// Part of the backend stand-in (see Backend): the ACC wallet. It keeps each user's ACC balance and
// coins, every transfer (user to user, or to / from the system), a bill for each side of each
// transfer, and computes the wallet, bill pages and income summaries from those. The platform's
// bargain fee (a percentage) is taken from what a payee user receives. Each new user gets a
// starting grant from the system (a start setting).
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

public class WalletApi {

    /** One transfer; a null payer or payee is the system account. */
    public static class Transfer {
        public String id;
        public Account.User payer, payee;
        public BigDecimal amount, net; // net = what the payee gets after the bargain fee
        public String title;
        public long time;
    }

    /** One side's bill of a transfer: typ 1 income, 2 expense. */
    public static class Bill {
        public String id;
        public Transfer transfer;
        public int typ;
        public BigDecimal amount;
        public Account.User other;
    }

    private static final Map<Backend, WalletApi> ALL = new WeakHashMap<>();

    private final Backend backend;
    /** Bargain fee in percent, as GET /bargain/fee sends it. */
    public String bargainFee = "5";
    public final Map<Long, BigDecimal> acc = new HashMap<>();
    public final Map<Long, Long> coins = new HashMap<>();
    public final Map<String, Transfer> transfers = new HashMap<>();
    public final Map<Long, List<Bill>> bills = new HashMap<>(); // uid -> bills, newest first

    /** ACC each new user gets from the system (start setting `backend.accGrant`; 0: none). */
    public String startGrant = System.getProperty("backend.accGrant", "0");

    private WalletApi(Backend backend) { this.backend = backend; }

    /** Pays a new user the starting grant, a transfer from the system with its bill. */
    void welcome(Account.User u) {
        if (new BigDecimal(startGrant).signum() > 0) pay(null, u, startGrant, "新用户奖励");
    }

    public static synchronized WalletApi of(Backend b) { return ALL.get(b); }

    public synchronized BigDecimal balance(Account.User u) {
        BigDecimal v = acc.get(u.uid());
        return v == null ? BigDecimal.ZERO.setScale(3) : v;
    }

    public synchronized void addCoins(Account.User u, long n) {
        Long v = coins.get(u.uid());
        coins.put(u.uid(), (v == null ? 0 : v) + n);
    }

    /**
     * Moves amountAcc ACC from one user to another (null = the system, e.g. a purchase or a
     * reward), records a bill for each user side and returns the transfer id; null when the payer's
     * balance is too low. A payee user gets the amount less the bargain fee.
     */
    public synchronized String pay(Account.User from, Account.User to, String amountAcc, String comment) {
        BigDecimal amount = new BigDecimal(amountAcc).setScale(3, RoundingMode.HALF_UP);
        if (amount.signum() <= 0) throw new IllegalArgumentException("amount must be positive: " + amountAcc);
        if (from != null && balance(from).compareTo(amount) < 0) return null;
        Transfer t = new Transfer();
        t.id = String.valueOf(backend.nextId());
        t.payer = from;
        t.payee = to;
        t.amount = amount;
        t.net = from == null || to == null ? amount
                : amount.subtract(amount.multiply(new BigDecimal(bargainFee)).movePointLeft(2)).setScale(3, RoundingMode.HALF_UP);
        t.title = comment;
        t.time = System.currentTimeMillis();
        transfers.put(t.id, t);
        if (from != null) {
            acc.put(from.uid(), balance(from).subtract(amount));
            addBill(from, t, 2, amount, to);
        }
        if (to != null) {
            acc.put(to.uid(), balance(to).add(t.net));
            addBill(to, t, 1, t.net, from);
        }
        backend.log("ACC " + amount + " " + (from == null ? "system" : from.uid()) + " -> "
                + (to == null ? "system" : to.uid()) + " (" + comment + ")");
        return t.id;
    }

    private void addBill(Account.User u, Transfer t, int typ, BigDecimal amount, Account.User other) {
        Bill b = new Bill();
        b.id = String.valueOf(backend.nextId());
        b.transfer = t;
        b.typ = typ;
        b.amount = amount;
        b.other = other;
        List<Bill> list = bills.get(u.uid());
        if (list == null) bills.put(u.uid(), list = new ArrayList<>());
        list.add(0, b);
    }

    private List<Bill> billsOf(Account.User u) {
        List<Bill> list = bills.get(u.uid());
        return list == null ? new ArrayList<>() : list;
    }

    static String serverTime(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /** Server time text (read to the second, as UTC) → ms; null or "null" → dflt. */
    static long parseTime(String text, long dflt) throws ParseException {
        if (text == null || text.equals("null") || text.isEmpty()) return dflt;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text.substring(0, Math.min(19, text.length())).replace(' ', 'T')).getTime();
    }

    private static String money(BigDecimal v) { return v.setScale(3, RoundingMode.HALF_UP).toPlainString(); }

    private static JSONObject party(Account.User u) {
        return Backend.obj("avatar", u == null ? "" : u.profile.getString("avatar"),
                "nickname", u == null ? "系统" : u.profile.getString("nickname"), "is_sys", u == null);
    }

    private BigDecimal income(Account.User u, long from, long to) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Bill b : billsOf(u)) {
            if (b.typ == 1 && b.transfer.time >= from && b.transfer.time <= to) sum = sum.add(b.amount);
        }
        return sum;
    }

    private static long daysBack(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    static void register(Backend b) {
        WalletApi w = new WalletApi(b);
        synchronized (WalletApi.class) { ALL.put(b, w); }

        b.open("GET", "/bargain/fee", req -> Backend.ok(Backend.obj("fee", w.bargainFee)));
        b.on("GET", "/wallet", req -> {
            synchronized (w) {
                Long coin = w.coins.get(req.user.uid());
                return Backend.ok(Backend.obj("coin", coin == null ? 0 : coin, "token", 0,
                        "acc", w.balance(req.user), "acc_address", "acc" + Long.toHexString(req.user.uid())));
            }
        });
        b.on("GET", "/wallet/acc/summary/last", req -> {
            synchronized (w) {
                long now = System.currentTimeMillis();
                return Backend.ok(Backend.obj("today", money(w.income(req.user, daysBack(0), now)),
                        "seven", money(w.income(req.user, daysBack(6), now)),
                        "thirty", money(w.income(req.user, daysBack(29), now))));
            }
        });
        b.on("GET", "/wallet/acc/summary", req -> {
            synchronized (w) {
                long from = parseTime(req.q("date_gte"), 0), to = parseTime(req.q("date_lte"), Long.MAX_VALUE - 999) + 999;
                return Backend.ok(Backend.obj("income", money(w.income(req.user, from, to))));
            }
        });
        b.on("GET", "/bill/bills", req -> {
            synchronized (w) {
                int typ = req.q("typ") == null ? 0 : Integer.parseInt(req.q("typ"));
                int perPage = req.q("per_page") == null ? 20 : Integer.parseInt(req.q("per_page"));
                long from = parseTime(req.q("date_gte"), 0), to = parseTime(req.q("date_lte"), Long.MAX_VALUE - 999) + 999;
                String last = req.q("last");
                boolean started = last == null;
                JSONArray page = new JSONArray();
                for (Bill bill : w.billsOf(req.user)) {
                    if (!started) {
                        started = bill.id.equals(last);
                        continue;
                    }
                    if (page.size() >= perPage) break;
                    long time = bill.transfer.time;
                    if ((typ != 0 && bill.typ != typ) || time < from || time > to) continue;
                    page.add(Backend.obj("id", bill.id, "time", serverTime(time), "title", bill.transfer.title,
                            "typ", bill.typ, "amount", money(bill.amount),
                            "avatar", bill.other == null ? "" : bill.other.profile.getString("avatar"),
                            "isSys", bill.other == null, "transfer_id", bill.transfer.id));
                }
                return Backend.ok(Backend.obj("bills", page));
            }
        });
        b.on("GET", "/bill/transfers/{id}", req -> {
            synchronized (w) {
                Transfer t = w.transfers.get(req.var("id"));
                boolean payer = t != null && t.payer == req.user;
                if (t == null || (!payer && t.payee != req.user)) return Backend.error(404, 404, "交易不存在");
                return Backend.ok(Backend.obj("id", t.id, "typ", payer ? 2 : 1, "amount", money(payer ? t.amount : t.net),
                        "state", "confirmed", "title", t.title, "paid_at", serverTime(t.time), "time", serverTime(t.time),
                        "payer", party(t.payer), "payee", party(t.payee)));
            }
        });
    }
}
