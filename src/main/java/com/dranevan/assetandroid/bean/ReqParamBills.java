/*
 * Collects the filters of a bills query: a type, two date bounds, a page size and a last value.
 * jointUrl turns them into a request URL. Fields start at TADE_ALL and PERPAGE unless the full
 * constructor or the setters change them. jointUrl reads the current fields on each call, so any
 * setter must run before it.
 */
package com.dranevan.assetandroid.bean;

public class ReqParamBills {
    /**
     * These are the values for typ. The no-argument constructor leaves typ at TADE_ALL and perPage
     * at PERPAGE, which is 20.
     */
    public final static int TADE_ALL = 0;
    public final static int TADE_IN = 1;
    public final static int TADE_OUT = 2;
    public final static int PERPAGE = 20;

    private int typ = TADE_ALL;
    private String dateLte;
    private String dateGte;
    private int perPage = PERPAGE;
    private String last;

    public ReqParamBills() {
    }

    /**
     * Stores every argument as given, including null dates or last; perPage is not checked.
     */
    public ReqParamBills(int typ, String dateLte, String dateGte, int perPage, String last) {
        this.typ = typ;
        this.dateLte = dateLte;
        this.dateGte = dateGte;
        this.perPage = perPage;
        this.last = last;
    }

    /**
     * Always appends "?" after the base, so the base must not already carry a query string. For
     * example, base "u" with typ 1, dateLte "b", dateGte "a", perPage 20 and last null gives
     * "u?typ=1&date_lte=b&date_gte=a&per_page=20".
     */
    public String jointUrl(String tenementHttpUrl) {
        StringBuilder reqUrl = new StringBuilder(tenementHttpUrl);
        // typ
        reqUrl.append("?typ=").append(typ);
        // date_lte
        reqUrl.append("&date_lte=").append(dateLte);
        // date_gte
        reqUrl.append("&date_gte=").append(dateGte);
        // per_page
        reqUrl.append("&per_page=").append(perPage);
        // last
        if (null != last) {
            // last is the only optional parameter. Null dates are still appended, and
            // StringBuilder writes them as the text null.
            reqUrl.append("&last=").append(last);
        }
        return reqUrl.toString();
    }

    public int getTyp() {
        return typ;
    }

    public void setTyp(int typ) {
        this.typ = typ;
    }

    public String getDateLte() {
        return dateLte;
    }

    public void setDateLte(String dateLte) {
        this.dateLte = dateLte;
    }

    public String getDateGte() {
        return dateGte;
    }

    public void setDateGte(String dateGte) {
        this.dateGte = dateGte;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }
}
