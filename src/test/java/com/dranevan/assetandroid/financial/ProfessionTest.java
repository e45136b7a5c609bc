/*
 * Drives the profession picker reached from the financial sheet: an industry list, a dialog of
 * categories and professions, a search over the kept list, and a form for a profession of one's
 * own. A choice is checked in three places: the backend profile, UserSession's user info and,
 * after returning, the sheet's career label.
 */
package com.dranevan.assetandroid.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.financial.ChooseProfessionActivity;
import com.dranevan.assetandroid.activity.financial.CommonEditActivity;
import com.dranevan.assetandroid.activity.person.FinancialSheetActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ProfessionTest extends FinancialScreens {

    @Test
    public void chooseAProfessionFromTheIndustryList() {
        signInWithBook();
        FinancialSheetActivity home = start(FinancialSheetActivity.class);
        TextView career = home.findViewById(R.id.financial_sheet_tv_career);
        // Before a profession is set, the label shows the placeholder 职业.
        assertEquals("职业", career.getText().toString());
        click(home, R.id.financial_sheet_tv_career);
        ChooseProfessionActivity choose = opened(ChooseProfessionActivity.class);
        assertEquals(Arrays.asList("金融", "信息技术", "教育", "医疗"), texts(choose.findViewById(R.id.choose_career_rv_career)));

        tap(choose.findViewById(R.id.choose_career_rv_career), "信息技术");
        // Before any category is tapped, the dialog lists the industry's categories followed by
        // the professions of the first one.
        assertEquals(Arrays.asList("软件", "硬件", "程序员", "产品经理"), texts(dialog()));
        tap(dialog(), "硬件");
        // Tapping 硬件 swaps the profession part of the list for that category's professions.
        assertEquals(Arrays.asList("软件", "硬件", "硬件工程师"), texts(dialog()));
        tap(dialog(), "硬件工程师");
        assertEquals("硬件工程师", user.profile.getString("profession"));
        assertEquals("硬件工程师", UserSession.getInstance().getUserInfo().getProfession());
        returnTo(home, choose);
        assertEquals("硬件工程师", career.getText().toString());
    }

    @Test
    public void searchTheKeptListOrAddYourOwnProfession() {
        signInWithBook();
        start(ChooseProfessionActivity.class);
        // Counting the fetch requests so far lets the next start prove that it made none.
        int fetched = Collections.frequency(backend.log, "GET /common/professions");
        // the second time the list comes from the phone's database
        ChooseProfessionActivity choose = start(ChooseProfessionActivity.class);
        assertEquals(fetched, Collections.frequency(backend.log, "GET /common/professions"));

        EditText search = choose.findViewById(R.id.choose_career_et_search);
        search.setText("师");
        settle();
        // A search matches each profession that contains the text, and each hit is followed by its
        // industry and category joined by a dash.
        assertEquals(Arrays.asList("分析师", "金融 - 证券", "硬件工程师", "信息技术 - 硬件", "教师", "教育 - 学校"),
                texts(choose.findViewById(R.id.choose_career_rv_search)));
        search.setText("潜水");
        settle();
        // With no match, the row offering to add one's own profession becomes visible.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_career_ll_add_career).getVisibility());
        click(choose, R.id.choose_career_tv_add_career);
        CommonEditActivity edit = opened(CommonEditActivity.class);
        // An empty entry is not accepted, so the edit screen stays open.
        click(edit, R.id.tb_tv_ensure);
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.common_edit_et_common)).setText("潜水员");
        click(edit, R.id.tb_tv_ensure);
        returnTo(choose, edit);
        assertEquals("潜水员", user.profile.getString("profession"));
        // The chooser reports success to the screen that started it.
        assertEquals(ChooseProfessionActivity.RESULT_OK, shadowOf(choose).getResultCode());
    }
}
