/*
 * Groups an invitation summary: a count, inviter and invitee award amounts, next_number, one
 * next_bonus entry, and a list of bonus entries, each an ASInvitationBonusModel. Every field is
 * set and read as given, and no method relates count or next_number to the list.
 */
package com.dranevan.assetandroid.bean;

import java.util.List;

public class ASInvitationBonusRspModel {
    private int count;
    private int inviter_award;
    private int invitee_award;
    private int next_number;
    private ASInvitationBonusModel next_bonus;
    /**
     * getBouns returns this same list object, so a caller that edits it changes the stored list.
     * It stays null until setBouns is called.
     */
    private List<ASInvitationBonusModel> Bouns;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getInviter_award() {
        return inviter_award;
    }

    public void setInviter_award(int inviter_award) {
        this.inviter_award = inviter_award;
    }

    public int getInvitee_award() {
        return invitee_award;
    }

    public void setInvitee_award(int invitee_award) {
        this.invitee_award = invitee_award;
    }

    public int getNext_number() {
        return next_number;
    }

    public void setNext_number(int next_number) {
        this.next_number = next_number;
    }

    public List<ASInvitationBonusModel> getBouns() {
        return Bouns;
    }

    public void setBouns(List<ASInvitationBonusModel> bouns) {
        Bouns = bouns;
    }

    public ASInvitationBonusModel getNext_bonus() {
        return next_bonus;
    }

    public void setNext_bonus(ASInvitationBonusModel next_bonus) {
        this.next_bonus = next_bonus;
    }
}
