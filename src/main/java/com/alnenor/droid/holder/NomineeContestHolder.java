package com.alnenor.droid.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.ShowCampaignOrCategory;
import com.alnenor.droid.data.NomineeData;
import com.alnenor.droid.util.A;

/** Views of layout __item_nominee_contest: one contest of a nominee with its vote control. */
public class NomineeContestHolder {
    public TextView title;
    public TextView votes;
    public View vote;

    public static NomineeContestHolder fromView(View root) {
        NomineeContestHolder holder = new NomineeContestHolder();
        holder.title = A.fromId(root, R.id.contest_title);
        holder.votes = A.fromId(root, R.id.contest_votes);
        holder.vote = A.fromId(root, R.id.vote);
        return holder;
    }

    /** Contest title, the nominee's place and votes there, and Vote or Withdraw by the user's state. */
    public void setValues(NomineeData data) {
        title.setText(data.contest.getTitle());
        votes.setText(ShowCampaignOrCategory.standing(votes.getContext(), data.contest));
        ((Button) vote).setText(data.canCast() ? R.string.vote : R.string.withdraw_vote);
    }
}
