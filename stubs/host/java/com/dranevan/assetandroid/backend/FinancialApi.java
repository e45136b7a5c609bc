// Part of the backend stand-in (see Backend): the financial statements (asset, liability, income and
// expense rows and their types), the cash-flow book, wealth freedom, the profession catalogue, the
// self-data training game's store and purchases (paid in ACC through WalletApi), and the financial
// reports of finished games. Each user's rows are kept in memory and every total is computed from
// them: an asset priced by unit (stocks, deposits) totals unit_price × share; an asset's bank loan,
// monthly payment and monthly income become linked liability / expense / income rows (refer_id =
// the asset's id); the cash-flow tab is income − expense; the cash-flow book's running total is the
// "现金" asset; freedom = monthly non-salary income ÷ monthly total expense (0 with no expense).
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FinancialApi {

    /** One user's statements, rows keyed as the app reads them (AssetBean, IncomeBean, CashData). */
    public static class Book {
        public final List<JSONObject> assets = new ArrayList<>(), liabilities = new ArrayList<>();
        public final List<JSONObject> incomes = new ArrayList<>(), expenses = new ArrayList<>();
        public final List<JSONObject> cash = new ArrayList<>(); // newest first
        public final List<JSONObject> assetTypes = new ArrayList<>(Arrays.asList(
                type("房地产", "HOUSE", "assets", true, "liability", true), type("理财产品", "DEPOSIT", "assets", true, "liability", false),
                type("股票", "STOCK", "assets", true, "liability", false), type("企业投资", "CORP", "assets", true, "liability", true),
                type("股权投资", "EQUITY", "assets", true, "liability", false), type("银行贷款", "BANK_LOAN", "assets", false, "liability", true),
                type("信用卡", "CREDIT_CARD", "assets", false, "liability", true), type("借款", "BORROW", "assets", false, "liability", true)));
        public final List<JSONObject> incomeTypes = new ArrayList<>(Arrays.asList(
                type("工资", "SALARY", "income", true, "expense", false), type("房地产", "HOUSE", "income", true, "expense", true),
                type("理财产品", "DEPOSIT", "income", true, "expense", true), type("企业投资", "CORP", "income", true, "expense", true),
                type("股权投资", "EQUITY", "income", true, "expense", false), type("五险一金", "INSURANCE_AND_HOUSING_FUND", "income", false, "expense", true),
                type("房租", "HOUSE_RENT", "income", false, "expense", true), type("车贷月供", "CAR_MONTH_PAYMENT", "income", false, "expense", true),
                type("信用卡支出", "CREDIT_CARD", "income", false, "expense", true), type("孩子", "BABY", "income", false, "expense", true),
                type("生活开销", "LIVING_EXPENSE", "income", false, "expense", true), type("银行贷款", "BANK_LOAN", "income", false, "expense", true),
                type("借款", "BORROW", "income", false, "expense", true)));
        public int gamesBought, gamesPlayed;
    }

    private static final String[] ASSET_KEYS = {"name", "asset_type", "asset_date", "total_amount", "liability_amount",
            "month_payment", "month_income", "unit_price", "share", "annual_percentage_yield", "shareholding_ratio", "card_number"};
    private static final Map<Backend, FinancialApi> ALL = new WeakHashMap<>();

    private final Backend backend;
    /** The training game on sale: its goods id (0 = not on sale) and ACC price. */
    public long gameId = 1;
    public String gamePrice = "10.000";
    public final Map<Long, Book> books = new HashMap<>();
    /** Reports of finished self-data games: game id → user id → report. */
    public final Map<Long, Map<Long, JSONObject>> reports = new HashMap<>();
    private final Map<String, JSONObject> purchases = new HashMap<>(); // idempotency token → reply
    /** The profession catalogue: id, industry, sub_industry, profession. */
    public final List<JSONObject> professions = new ArrayList<>();

    private FinancialApi(Backend backend) {
        this.backend = backend;
        String[][] catalogue = {{"金融", "银行", "柜员", "客户经理"}, {"金融", "证券", "分析师", "交易员"},
                {"信息技术", "软件", "程序员", "产品经理"}, {"信息技术", "硬件", "硬件工程师"},
                {"教育", "学校", "教师", "教务"}, {"医疗", "医院", "医生", "护士"}};
        for (String[] c : catalogue) {
            for (int i = 2; i < c.length; i++) {
                professions.add(Backend.obj("id", professions.size() + 1, "industry", c[0], "sub_industry", c[1], "profession", c[i]));
            }
        }
    }

    public static synchronized FinancialApi of(Backend b) { return ALL.get(b); }

    public synchronized Book book(Account.User u) {
        Book k = books.get(u.uid());
        if (k == null) books.put(u.uid(), k = new Book());
        return k;
    }

    /**
     * Plays one self-data game for the user, as the game engine (not here) does after the app hands
     * over: it uses up one bought game and records the report of the user's statements as they are.
     * Returns the game id, or 0 when no bought game is left.
     */
    public synchronized long playSelfDataGame(Account.User u) {
        Book k = book(u);
        if (k.gamesBought - k.gamesPlayed < 1) return 0;
        k.gamesPlayed++;
        long id = backend.nextId();
        reports.computeIfAbsent(id, g -> new HashMap<>()).put(u.uid(), report(k));
        return id;
    }

    private static JSONObject type(String name, String code, String flag1, boolean v1, String flag2, boolean v2) {
        return Backend.obj("name", name, "code", "CODE:" + code, flag1, v1, flag2, v2);
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static BigDecimal num(String v) { return blank(v) ? BigDecimal.ZERO : new BigDecimal(v.trim()); }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static BigDecimal sum(List<JSONObject> rows, String key) {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject r : rows) s = s.add(num(r.getString(key)));
        return s;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject r : rows) if (value != null && value.equals(r.getString(key))) return r;
        return null;
    }

    /** Rows grouped by their type, groups in order of first appearance: {typeKey, rows}. */
    private static JSONArray groups(List<JSONObject> rows, String typeKey) {
        Map<String, JSONArray> g = new LinkedHashMap<>();
        for (JSONObject r : rows) g.computeIfAbsent(r.getString(typeKey), t -> new JSONArray()).add(r);
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : g.entrySet()) out.add(Backend.obj(typeKey, e.getKey(), "rows", e.getValue()));
        return out;
    }

    /** The asset rows with the cash book's running total as the "现金" asset. */
    private static List<JSONObject> assetRows(Book k) {
        List<JSONObject> rows = new ArrayList<>(k.assets);
        if (!k.cash.isEmpty()) {
            rows.add(Backend.obj("id", "cash", "asset_type", "现金", "name", "现金", "total_amount", money(sum(k.cash, "amount"))));
        }
        return rows;
    }

    /** The cash-flow tab: each income row in, each expense row out. */
    private static List<JSONObject> cashFlowRows(Book k) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : k.incomes) rows.add(Backend.obj("id", r.get("id"), "name", r.get("name"), "type_name", r.get("type_name"), "cash_flow", r.get("income")));
        for (JSONObject r : k.expenses) rows.add(Backend.obj("id", r.get("id"), "name", r.get("name"), "type_name", r.get("type_name"), "cash_flow", money(num(r.getString("expense")).negate())));
        return rows;
    }

    private static BigDecimal freedom(Book k) {
        BigDecimal expense = sum(k.expenses, "expense"), nonSalary = BigDecimal.ZERO;
        for (JSONObject r : k.incomes) if (!"工资".equals(r.getString("type_name"))) nonSalary = nonSalary.add(num(r.getString("income")));
        return expense.signum() == 0 ? BigDecimal.ZERO : nonSalary.divide(expense, 4, RoundingMode.HALF_UP);
    }

    /**
     * Keeps the row of `rows` linked to the asset in step with one of the asset's amounts: made
     * when the amount turns positive, its amount updated, dropped when it is gone. Returns the row.
     */
    private JSONObject link(List<JSONObject> rows, JSONObject asset, String field, String typeKey, String amountKey) {
        JSONObject row = find(rows, "refer_id", asset.getString("id"));
        BigDecimal v = num(asset.getString(field));
        if (v.signum() <= 0) {
            rows.remove(row);
            return null;
        }
        if (row == null) {
            rows.add(row = Backend.obj("id", String.valueOf(backend.nextId()), "refer_id", asset.getString("id"),
                    typeKey, asset.getString("asset_type"), "name", asset.getString("name")));
        }
        row.put(amountKey, money(v));
        return row;
    }

    private void link(Book k, JSONObject asset) {
        JSONObject loan = link(k.liabilities, asset, "liability_amount", "asset_type", "liability_amount");
        if (loan != null) {
            loan.put("total_amount", asset.getString("total_amount"));
            loan.put("month_payment", asset.getString("month_payment"));
        }
        link(k.incomes, asset, "month_income", "type_name", "income");
        link(k.expenses, asset, "month_payment", "type_name", "expense");
    }

    /** Writes the asset fields the body carries into the row; an asset then gets its total and links. */
    private void fill(Book k, JSONObject row, JSONObject body, boolean asset) {
        for (String key : ASSET_KEYS) {
            if (body.containsKey(key)) row.put(key, key.equals("share") ? (Object) body.getIntValue(key) : body.getString(key));
        }
        if (!asset) return;
        if (row.containsKey("unit_price")) {
            row.put("total_amount", money(num(row.getString("unit_price")).multiply(BigDecimal.valueOf(row.getIntValue("share")))));
        }
        link(k, row);
    }

    private void deleteAsset(Book k, JSONObject asset) {
        String id = asset.getString("id");
        k.assets.remove(asset);
        for (List<JSONObject> rows : Arrays.asList(k.liabilities, k.incomes, k.expenses)) rows.removeIf(r -> id.equals(r.getString("refer_id")));
    }

    /**
     * Deletes a row that may be linked to an asset: with `whole`, the asset and all its rows go;
     * else the row alone, and the asset's field it came from is cleared.
     */
    private void deleteLinked(Book k, List<JSONObject> rows, JSONObject row, boolean whole, String field) {
        JSONObject asset = find(k.assets, "id", row.getString("refer_id"));
        rows.remove(row);
        if (asset == null) return;
        if (whole) {
            deleteAsset(k, asset);
        } else {
            asset.remove(field);
            link(k, asset);
        }
    }

    private JSONObject addType(List<JSONObject> types, JSONObject body, String flag1, String flag2) {
        String name = body.getString("name");
        for (JSONObject t : types) {
            if (t.getString("name").equals(name) && t.getBooleanValue(flag1) == body.getBooleanValue(flag1)
                    && t.getBooleanValue(flag2) == body.getBooleanValue(flag2)) return null;
        }
        JSONObject t = Backend.obj("name", name, "code", "CODE:CUSTOM", flag1, body.getBooleanValue(flag1), flag2, body.getBooleanValue(flag2));
        types.add(t);
        return t;
    }

    private static JSONObject report(Book k) {
        List<JSONObject> assets = assetRows(k), cashFlow = cashFlowRows(k);
        return Backend.obj("Degree", freedom(k).movePointRight(2).stripTrailingZeros().toPlainString(),
                "AssetLiability", Backend.obj("Assets", sheets(assets, "asset_type", "total_amount"),
                        "Debts", sheets(k.liabilities, "asset_type", "liability_amount"),
                        "AssetTotal", money(sum(assets, "total_amount")), "DebtsTotal", money(sum(k.liabilities, "liability_amount"))),
                "MonthProfitLoss", Backend.obj("Income", money(sum(k.incomes, "income")), "Expense", money(sum(k.expenses, "expense")),
                        "Cashflow", money(sum(cashFlow, "cash_flow")), "IncomeTops", sheets(k.incomes, "type_name", "income"),
                        "ExpenseTops", sheets(k.expenses, "type_name", "expense"), "CashflowTops", sheets(cashFlow, "type_name", "cash_flow")),
                "CashFlow", sheets(k.cash, null, "amount").get(0));
    }

    /** A report's sheets: rows grouped by type (one group for a null key), {Category, Details{Name, Value}, Total}. */
    private static JSONArray sheets(List<JSONObject> rows, String typeKey, String amountKey) {
        Map<String, JSONObject> g = new LinkedHashMap<>();
        if (typeKey == null) g.put("现金", Backend.obj("Category", "现金", "Details", new JSONArray(), "Total", money(BigDecimal.ZERO)));
        for (JSONObject r : rows) {
            JSONObject s = g.computeIfAbsent(typeKey == null ? "现金" : r.getString(typeKey),
                    c -> Backend.obj("Category", c, "Details", new JSONArray(), "Total", money(BigDecimal.ZERO)));
            s.getJSONArray("Details").add(Backend.obj("Name", r.getString("name"), "Value", r.getString(amountKey)));
            s.put("Total", money(num(s.getString("Total")).add(num(r.getString(amountKey)))));
        }
        return new JSONArray(new ArrayList<>(g.values()));
    }

    static void register(Backend b) {
        FinancialApi f = new FinancialApi(b);
        synchronized (FinancialApi.class) { ALL.put(b, f); }

        b.on("GET", "/statements/assets-type", req -> {
            synchronized (f) { return Backend.ok(f.book(req.user).assetTypes); }
        });
        b.on("GET", "/statements/income-statement-type", req -> {
            synchronized (f) { return Backend.ok(f.book(req.user).incomeTypes); }
        });
        b.on("POST", "/statements/assets-type", req -> {
            synchronized (f) {
                if (blank(req.body.getString("name"))) return Backend.error(400, 400, "请填写类型名称");
                JSONObject t = f.addType(f.book(req.user).assetTypes, req.body, "assets", "liability");
                return t == null ? Backend.error(400, 400, "类型已存在") : Backend.ok(t);
            }
        });
        b.on("POST", "/statements/income-statement-type", req -> {
            synchronized (f) {
                if (blank(req.body.getString("name"))) return Backend.error(400, 400, "请填写类型名称");
                JSONObject t = f.addType(f.book(req.user).incomeTypes, req.body, "income", "expense");
                return t == null ? Backend.error(400, 400, "类型已存在") : Backend.ok(t);
            }
        });

        b.on("GET", "/statements/assets", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                return Backend.ok(Backend.obj("asset", groups(assetRows(k), "asset_type"), "liability", groups(k.liabilities, "asset_type")));
            }
        });
        b.on("GET", "/statements/assets/chart", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                return Backend.ok(Backend.obj("assets", Backend.obj("total_amount", money(sum(assetRows(k), "total_amount"))),
                        "liability", Backend.obj("total_amount", money(sum(k.liabilities, "liability_amount")))));
            }
        });
        // An asset is a row with a price (total_amount, or unit_price × share); a liability has its amount only.
        b.on("POST", "/statements/assets", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                boolean asset = req.body.containsKey("total_amount") || req.body.containsKey("unit_price");
                if (blank(req.body.getString("name")) || blank(req.body.getString("asset_type"))) return Backend.error(400, 400, "请填写名称");
                if (!asset && !req.body.containsKey("liability_amount")) return Backend.error(400, 400, "请填写金额");
                JSONObject row = Backend.obj("id", String.valueOf(b.nextId()));
                (asset ? k.assets : k.liabilities).add(row);
                f.fill(k, row, req.body, asset);
                return Backend.ok(row);
            }
        });
        // Editing a linked liability changes the asset's loan, and so its other linked rows.
        b.on("PUT", "/statements/assets/{id}", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                JSONObject row = find(k.assets, "id", req.var("id"));
                if (row != null) {
                    f.fill(k, row, req.body, true);
                    return Backend.ok(row);
                }
                row = find(k.liabilities, "id", req.var("id"));
                if (row == null) return Backend.error(404, 404, "记录不存在");
                f.fill(k, row, req.body, false);
                JSONObject asset = find(k.assets, "id", row.getString("refer_id"));
                if (asset != null) {
                    asset.put("liability_amount", row.getString("liability_amount"));
                    asset.put("month_payment", row.getString("month_payment"));
                    f.link(k, asset);
                }
                return Backend.ok(row);
            }
        });
        b.on("DELETE", "/statements/assets/{id}", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                JSONObject asset = find(k.assets, "id", req.var("id"));
                if (asset == null) return Backend.error(404, 404, "记录不存在");
                f.deleteAsset(k, asset);
                return Backend.ok();
            }
        });
        b.on("DELETE", "/statements/liabilities/{id}", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                JSONObject row = find(k.liabilities, "id", req.var("id"));
                if (row == null) return Backend.error(404, 404, "记录不存在");
                f.deleteLinked(k, k.liabilities, row, req.body.getBooleanValue("clear_liability"), "liability_amount");
                return Backend.ok();
            }
        });

        b.on("GET", "/statements/income-statement", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                return Backend.ok(Backend.obj("income", groups(k.incomes, "type_name"), "expense", groups(k.expenses, "type_name"),
                        "cash_flow", groups(cashFlowRows(k), "type_name")));
            }
        });
        b.on("GET", "/statements/income-statement/chart", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                BigDecimal income = sum(k.incomes, "income"), expense = sum(k.expenses, "expense");
                return Backend.ok(Backend.obj("income", Backend.obj("total_amount", money(income)),
                        "expense", Backend.obj("total_amount", money(expense)),
                        "cash_flow", Backend.obj("total_amount", money(income.subtract(expense)))));
            }
        });
        // The app sends an expense as a negative amount; it is kept (and sent back) as its size.
        b.on("POST", "/statements/income-statement", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                if (blank(req.body.getString("name")) || blank(req.body.getString("type_name"))) return Backend.error(400, 400, "请填写名称");
                BigDecimal amount = num(req.body.getString("amount"));
                if (amount.signum() == 0) return Backend.error(400, 400, "请填写金额");
                boolean expense = amount.signum() < 0;
                JSONObject row = Backend.obj("id", String.valueOf(b.nextId()), "type_name", req.body.getString("type_name"),
                        "name", req.body.getString("name"), expense ? "expense" : "income", money(amount.abs()), "date", req.body.getString("date"));
                (expense ? k.expenses : k.incomes).add(row);
                return Backend.ok(row);
            }
        });
        b.on("PUT", "/statements/income-statement/{id}", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                boolean expense = find(k.incomes, "id", req.var("id")) == null;
                JSONObject row = find(expense ? k.expenses : k.incomes, "id", req.var("id"));
                if (row == null) return Backend.error(404, 404, "记录不存在");
                String key = expense ? "expense" : "income";
                for (String field : Arrays.asList("name", "type_name", "date")) if (req.body.containsKey(field)) row.put(field, req.body.getString(field));
                if (req.body.containsKey(key)) row.put(key, money(num(req.body.getString(key)).abs()));
                JSONObject asset = find(k.assets, "id", row.getString("refer_id"));
                if (asset != null) {
                    asset.put(expense ? "month_payment" : "month_income", row.getString(key));
                    f.link(k, asset);
                }
                return Backend.ok(row);
            }
        });
        b.on("DELETE", "/statements/income-statement/{id}", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                boolean expense = "expense".equals(req.body.getString("from_view"));
                List<JSONObject> rows = expense ? k.expenses : k.incomes;
                JSONObject row = find(rows, "id", req.var("id"));
                if (row == null) return Backend.error(404, 404, "记录不存在");
                f.deleteLinked(k, rows, row, req.body.getBooleanValue("delete_association"), expense ? "month_payment" : "month_income");
                return Backend.ok();
            }
        });
        b.on("GET", "/statements/wealth-freedom", req -> {
            synchronized (f) { return Backend.ok(Backend.obj("freedom", freedom(f.book(req.user)).stripTrailingZeros().toPlainString())); }
        });

        b.on("GET", "/statements/cash-flow", req -> {
            synchronized (f) { return Backend.ok(f.book(req.user).cash); }
        });
        b.on("GET", "/statements/cash-flow/chart", req -> {
            synchronized (f) { return Backend.ok(Backend.obj("total_amount", money(sum(f.book(req.user).cash, "amount")))); }
        });
        b.on("POST", "/statements/cash-flow", req -> {
            synchronized (f) {
                BigDecimal amount = num(req.body.getString("amount"));
                if (blank(req.body.getString("name"))) return Backend.error(400, 400, "请填写名称");
                if (amount.signum() == 0) return Backend.error(400, 400, "请填写金额");
                JSONObject row = Backend.obj("id", String.valueOf(b.nextId()), "name", req.body.getString("name"),
                        "amount", money(amount), "date", req.body.getString("date"));
                f.book(req.user).cash.add(0, row);
                return Backend.ok(row);
            }
        });
        b.on("DELETE", "/statements/cash-flow/{id}", req -> {
            synchronized (f) {
                JSONObject row = find(f.book(req.user).cash, "id", req.var("id"));
                if (row == null) return Backend.error(404, 404, "记录不存在");
                f.book(req.user).cash.remove(row);
                return Backend.ok();
            }
        });

        b.on("GET", "/common/professions", req -> {
            synchronized (f) { return Backend.ok(f.professions); }
        });

        b.on("GET", "/store/training-game", req -> {
            synchronized (f) { return Backend.ok(Backend.obj("id", f.gameId, "acc", f.gamePrice)); }
        });
        b.on("GET", "/purchased/training-game", req -> {
            synchronized (f) {
                Book k = f.book(req.user);
                return Backend.ok(Backend.obj("total", k.gamesBought, "consumed", k.gamesPlayed));
            }
        });
        // Buys one training game with ACC (currency 3); a repeated idempotency token gets the first answer again.
        b.on("POST", "/store/buy", req -> {
            synchronized (f) {
                String token = req.user.uid() + "/" + req.raw.getHeader("X-IDEMPOTENCY-TOKEN");
                if (f.purchases.containsKey(token)) return Backend.ok(f.purchases.get(token));
                if (req.body.getIntValue("goods_type") != 2 || f.gameId == 0 || req.body.getLongValue("goods_id") != f.gameId) {
                    return Backend.error(400, 400, "商品不存在");
                }
                if (req.body.getIntValue("currency") != 3) return Backend.error(400, 400, "不支持的支付方式");
                boolean paid = WalletApi.of(b).pay(req.user, null, f.gamePrice, "购买训练游戏") != null;
                if (paid) f.book(req.user).gamesBought++;
                JSONObject reply = paid ? Backend.obj("success", true, "code", 0) : Backend.obj("success", false, "code", 2001, "msg", "余额不足");
                f.purchases.put(token, reply);
                return Backend.ok(reply);
            }
        });

        b.on("GET", "/financial_report/{game}", req -> f.reportOf(req.var("game"), String.valueOf(req.user.uid())));
        b.on("GET", "/financial_report/{game}/{user}", req -> f.reportOf(req.var("game"), req.var("user")));
    }

    private synchronized Backend.Reply reportOf(String game, String user) {
        Map<Long, JSONObject> ofGame = game.matches("\\d+") ? reports.get(Long.parseLong(game)) : null;
        JSONObject report = ofGame == null || !user.matches("\\d+") ? null : ofGame.get(Long.parseLong(user));
        return report == null ? Backend.error(404, 404, "报告不存在") : Backend.ok(report);
    }
}
