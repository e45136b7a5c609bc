package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertEquals;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.bean.ReqParamBills;

import org.junit.Test;

/** The bills list query: all kinds, 20 a page, a date range, and the last bill seen for the next page. */
public class ReqParamBillsTest extends AppTestBase {

    @Test
    public void query() {
        ReqParamBills p = new ReqParamBills();
        p.setDateLte("2020-05-17");
        p.setDateGte("2019-11-17");
        assertEquals("/bill/bills?typ=0&date_lte=2020-05-17&date_gte=2019-11-17&per_page=20", p.jointUrl("/bill/bills"));
        p.setLast("b42");
        p.setTyp(ReqParamBills.TADE_OUT);
        assertEquals("/bill/bills?typ=2&date_lte=2020-05-17&date_gte=2019-11-17&per_page=20&last=b42", p.jointUrl("/bill/bills"));
    }
}
