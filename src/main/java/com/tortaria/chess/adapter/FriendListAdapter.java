/*
 * Builds an expandable user list for a RecyclerView: every user becomes a header row that can
 * expand into exactly one detail row about that same user. The header shows name, flag, rank
 * image, global rank and an online marker, and is coloured and enlarged when the row is the
 * current user; the detail row shows score, game counts, last-seen time and the points at stake
 * for a win, loss or draw. Images and the current user come from the DataDelegate, while the two
 * buttons hand the row's user to the NavDelegate.
 */
package com.tortaria.chess.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.DateFormatter;
import com.tortaria.chess.NavDelegate;
import com.tortaria.chess.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import user.User;

public class FriendListAdapter extends ExpandableRecyclerAdapter<FriendListAdapter.UserParentViewHolder, FriendListAdapter.UserChildViewHolder> {

    /**
     * Header-row views, looked up once per inflated layout so that binding only sets values and
     * never searches the view tree again.
     */
    public static class UserParentViewHolder extends ParentViewHolder {

        public final ViewGroup rlHead;
        public final TextView tvName;
        public final TextView tvRank;
        public final ImageView ivRank;
        public final ImageView ivFlag;
        public final ImageView ivOnline;

        public UserParentViewHolder(View itemView) {
            super(itemView);
            rlHead = itemView.findViewById(R.id.rlHead);
            tvName = itemView.findViewById(R.id.tvName);
            tvRank = itemView.findViewById(R.id.tvRank);
            ivRank = itemView.findViewById(R.id.ivRank);
            ivFlag = itemView.findViewById(R.id.ivFlag);
            ivOnline = itemView.findViewById(R.id.ivOnline);
        }
    }

    /**
     * Parent item that wraps a single user as its only child, so the library's expand/collapse
     * shows one detail row whose child object is that same User.
     */
    public static class UserParent implements ParentListItem {

        private final List<User> childrenList = new ArrayList<>();
        private final boolean initiallyExpanded;

        public UserParent(User user, boolean expanded) {
            childrenList.add(user);
            this.initiallyExpanded = expanded;
        }

        public UserParent(User user) {
            this(user, false);
        }

        @Override
        public List<?> getChildItemList() {
            return childrenList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return initiallyExpanded;
        }

        /**
         * Index 0 always exists because both constructors add the user before anything else can
         * read the list.
         */
        public User user(){
            return childrenList.get(0);
        }
    }

    public static class UserChildViewHolder extends ChildViewHolder {

        public final TextView tvScore;
        public final TextView tvRank;
        public final TextView tvGames;
        public final TextView tvWon;
        public final TextView tvLost;
        public final TextView tvDraw;
        public final TextView tvOS;
        public final TextView tvLastSeen;
        public final TextView tvPointsOnWin;
        public final TextView tvPointsOnLoss;
        public final TextView tvPointsOnDraw;
        public final Button btnAddFriend;
        public final Button btnChallenge;
        public final ViewGroup vsView;

        public UserChildViewHolder(View itemView) {
            super(itemView);
            tvScore = itemView.findViewById(R.id.tvScoreValue);
            tvRank = itemView.findViewById(R.id.tvRankValue);
            tvGames = itemView.findViewById(R.id.tvGamesValue);
            tvWon = itemView.findViewById(R.id.tvWonValue);
            tvLost = itemView.findViewById(R.id.tvLostValue);
            tvDraw = itemView.findViewById(R.id.tvDrawValue);
            tvOS = itemView.findViewById(R.id.tvOSValue);
            tvLastSeen = itemView.findViewById(R.id.tvLastSeenValue);
            tvPointsOnWin = itemView.findViewById(R.id.tvPointsOnWin);
            tvPointsOnLoss = itemView.findViewById(R.id.tvPointsOnLoss);
            tvPointsOnDraw = itemView.findViewById(R.id.tvPointsOnDraw);
            btnAddFriend = itemView.findViewById(R.id.btnAddFriend);
            btnChallenge = itemView.findViewById(R.id.btnChallenge);
            vsView = itemView.findViewById(R.id.rl3);
        }
    }

    // fields
    private NumberFormat plusPrefix = new DecimalFormat("+#.##;-#.##");
    private final LayoutInflater inflater;
    private final NavDelegate navDelegate;
    private final DataDelegate dataDelegate;
    /**
     * Header text and background colours: the current user's row uses the accent pair, every other
     * row the primary pair.
     */
    private final @ColorInt
    int otherUserColor, userColor;
    private final @ColorInt
    int otherUserBGColor, userBGColor;
    /**
     * Name text sizes in pixels, chosen per row: large for the current user and small for everyone
     * else.
     */
    private float textSizeNormal, textSizeBig;

    /**
     * Wraps each user in its own UserParent with the same expanded flag; an empty list yields an
     * adapter with no rows, and list order is kept as row order.
     */
    public static FriendListAdapter fromUserList(Context context, List<User> userList, boolean expanded, DataDelegate data, NavDelegate navDelegate) {
        List<ParentListItem> parents = new ArrayList<>();
        for (User user : userList) {
            parents.add(new UserParent(user, expanded));
        }

        return new FriendListAdapter(context, parents, data, navDelegate);
    }

    public FriendListAdapter(Context context,
                             @NonNull List<? extends ParentListItem> parentItemList,
                             DataDelegate dataDelegate,
                             NavDelegate navDelegate) {
        super(parentItemList);
        inflater = LayoutInflater.from(context);
        this.navDelegate = navDelegate;
        this.dataDelegate = dataDelegate;

        otherUserColor = ContextCompat.getColor(context, R.color.textColorPrimary);
        userColor = ContextCompat.getColor(context, R.color.textColorAccent);
        otherUserBGColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        userBGColor = ContextCompat.getColor(context, R.color.toggle_on_dark);
        // getDimensionPixelSize already converts the dimension to whole pixels, which is why the
        // bind step passes them with COMPLEX_UNIT_PX rather than letting TextView scale them a
        // second time.
        textSizeNormal = context.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        textSizeBig = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
    }

    @Override
    public UserParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        // Inflating against the parent with attachToRoot false keeps the layout params from the
        // parent, while RecyclerView attaches the view itself.
        return new UserParentViewHolder(inflater.inflate(R.layout.adapter_user_head, viewGroup, false));
    }

    @Override
    public UserChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        return new UserChildViewHolder(inflater.inflate(R.layout.adapter_friend_body, viewGroup, false));
    }

    @Override
    public void onBindParentViewHolder(UserParentViewHolder viewHolder, int position, ParentListItem parentItem) {
        User user = ((UserParent) parentItem).user();
        // Any state other than "offline", compared ignoring case, counts as online, so "Offline"
        // hides the marker and "playing" shows it.
        boolean online = !user.state().equalsIgnoreCase("offline");
        boolean isCurrentUser = user.is(dataDelegate.getCurrentUser());

        viewHolder.ivOnline.setVisibility(online ? View.VISIBLE : View.GONE);
        viewHolder.tvName.setText(user.name());
        viewHolder.tvName.setTextColor(isCurrentUser ? userColor : otherUserColor);
        viewHolder.rlHead.setBackgroundColor(isCurrentUser ? userBGColor : otherUserBGColor);
        // Recycled holders may have held the current user's row before, so size, colour and
        // background are set on every bind, never only for the special case.
        viewHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, isCurrentUser ? textSizeBig : textSizeNormal);
        viewHolder.ivFlag.setImageResource(dataDelegate.imageForCC(user.cc()));
        viewHolder.ivRank.setImageResource(dataDelegate.imageForRank(user.rank()));
        // Right-aligns the global rank in at least three characters, e.g. 7 becomes "  7" while
        // 1234 stays "1234", keeping short ranks lined up.
        viewHolder.tvRank.setText(String.format("%1$3s", user.globalRank()));
    }

    @Override
    public void onBindChildViewHolder(UserChildViewHolder viewHolder, int position, Object childObject) {
        final User user = (User) childObject;

        // One decimal in the default locale, e.g. a score of 1523.46 shows as "1523.5".
        viewHolder.tvScore.setText(String.format("%.1f", user.score()));
        viewHolder.tvRank.setText(String.format("%d", user.globalRank()));
        viewHolder.tvGames.setText(String.valueOf(user.games()));
        viewHolder.tvWon.setText(String.valueOf(user.victories()));
        viewHolder.tvLost.setText(String.valueOf(user.defeats()));
        viewHolder.tvDraw.setText(String.valueOf(user.draws()));
        viewHolder.tvOS.setText(user.os());
        // Last-seen is parsed with the given pattern and rendered in the device locale's medium
        // date-time style by DateFormatter.
        viewHolder.tvLastSeen.setText(DateFormatter.getLocalizedString("yyyy-MM-dd HH:mm:ss", user.lastSeen(), DateFormat.MEDIUM, Locale.getDefault()));
        // plusPrefix marks the sign explicitly and keeps at most two decimals, e.g. 3.456 prints
        // "+3.46" and -2.0 prints "-2".
        viewHolder.tvPointsOnWin.setText(plusPrefix.format(user.scoreVictory()));
        viewHolder.tvPointsOnLoss.setText(plusPrefix.format(user.scoreDefeat()));
        viewHolder.tvPointsOnDraw.setText(plusPrefix.format(user.scoreDraw()));
        // With no DataDelegate every row counts as another user; otherwise the vsView block is
        // hidden on the current user's own detail row.
        boolean isOtherUser = dataDelegate == null || !dataDelegate.getCurrentUser().is(user);
        viewHolder.vsView.setVisibility(isOtherUser ? View.VISIBLE : View.GONE);

        // Listeners are replaced on every bind because holders are recycled; each captures the
        // final user of this bind, and the first button hands that user to
        // navDelegate.removeFriend.
        viewHolder.btnAddFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navDelegate != null) navDelegate.removeFriend(user);
            }
        });

        viewHolder.btnChallenge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navDelegate != null) navDelegate.challenge(user);
            }
        });
    }
}
