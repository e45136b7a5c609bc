/*
 * Entry tile for the wealth circle, showing the required level, a hint and a lock icon. Levels
 * come from XML attributes or default to 5, and every call to loadAttributes recomputes unlocked
 * from them. The lock is visible only while unlocked is false. setUserLevel updates the lock but
 * not the title or hint, which depend only on requiredLevel.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;

/**
 * 财富圈入口菜单视图
 */

public class MomentsMenuView extends RelativeLayout {

    private boolean unlocked = false;  //上锁 ， 解锁

    private ImageView lockIcon;

    private TextView title;

    private LinearLayout lockTitle;

    private TextView hint;

    private int userLevel = 5;          //当前用户等级

    private int requiredLevel = 5;      //进入财富圈所需等级

    /**
     * The chained calls run loadAttributes three times here; each repeat only recomputes unlocked
     * from the same fields, so the result does not change.
     */
    public MomentsMenuView(Context context) {
        this(context, null);
        loadAttributes(null);
    }

    public MomentsMenuView(Context context, AttributeSet attrs){
        this(context,attrs,0);
        loadAttributes(attrs);
    }

    public MomentsMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Field initialisers have already run at this point, so absent attributes fall back to
        // level 5.
        loadAttributes(attrs);

        inflate(getContext(),R.layout.view_moments_menu,this);
        lockIcon = (ImageView) findViewById(R.id.view_lock);
        title = (TextView) findViewById(R.id.view_title);
        lockTitle = (LinearLayout) findViewById(R.id.view_lock_title);
        hint = (TextView) findViewById(R.id.view_hint);
        title.setText(getLevel());
        hint.setText(getHint());
        lockIcon.setVisibility(unlocked ? GONE : VISIBLE);
    }

    /** The signed-in user's level: the lock shows only when it is below the required one. */
    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
        loadAttributes(null);
        lockIcon.setVisibility(unlocked ? GONE : VISIBLE);
    }

    private void loadAttributes(AttributeSet attrs){
        if (attrs != null){
            TypedArray levelArray = getContext().obtainStyledAttributes(attrs,R.styleable.MomentsMenuView);
            if (levelArray != null){
                // Index 0 holds the user level and index 1 the required level; each falls back to
                // the current field value.
                userLevel = levelArray.getInt(0,userLevel);
                requiredLevel = levelArray.getInt(1,requiredLevel);
                levelArray.recycle();
            }
        }
        // User 4 against required 5 gives false, so the lock shows; with both defaults at 5, the
        // tile starts unlocked.
        unlocked = userLevel>=requiredLevel? true:false;
    }

    private String getLevel(){
        // Clamps the displayed level to A5..A10: a required level of 3 gives A5, 7 gives A7 and 12
        // gives A10.
        if(requiredLevel<5){
            return "A5";
        }else if(requiredLevel<11){
            return "A"+requiredLevel;
        }else{
            return "A10";
        }
    }

    private String getHint(){
        // Uses the same clamp as getLevel, so the hint names the same level as the title.
        if(requiredLevel<5){
            return "A5及以上阶层才能查看";
        }else if(requiredLevel<11){
            return "A"+requiredLevel+"及以上阶层才能查看";
        }else{
            return "A10及以上阶层才能查看";
        }
    }
}
