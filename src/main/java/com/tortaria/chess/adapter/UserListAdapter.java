/*
 * Shows users in an expandable list where each parent row wraps exactly one User, who is also its
 * only child. The parent row shows a summary: online marker, name, flag, rank badge and padded
 * global rank. Expanding it reveals one stats row with score, game counts, last-seen time, point
 * changes per result, and the add-friend and challenge buttons. The current user, found through
 * dataDelegate, gets its own text color, background and larger text. Colors and sizes are resolved
 * once in the constructor and reused on every bind.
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

public class UserListAdapter
    extends ExpandableRecyclerAdapter<UserListAdapter.UserParentViewHolder, UserListAdapter.UserChildViewHolder>
{
    /**
     * The positive subpattern adds a plus sign and the negative one a minus, with up to two
     * decimals. For example, 5 formats as "+5" and -2.25 as "-2.25".
     */
    @SuppressWarnings("FieldCanBeLocal")
    private NumberFormat plusPrefix = new DecimalFormat("+#.##;-#.##");

    private final LayoutInflater inflater;
    private final NavDelegate navDelegate;
    private final DataDelegate dataDelegate;
    /**
     * Both sizes hold pixel values, which is why setTextSize is called with COMPLEX_UNIT_PX and
     * the system does not scale them a second time.
     */
    private float textSizeNormal;
    private float textSizeBig;
    private final int otherUserColor;
    private final int userColor;
    private final int otherUserBGColor;
    private final int userBGColor;

    public UserListAdapter(Context context, List<? extends ParentListItem> itemList, DataDelegate dataDelegate, NavDelegate navDelegate)
    {
        // The library keeps this list of parents. Each parent's child list decides what shows when
        // that parent is expanded.
        super(itemList);
        inflater = LayoutInflater.from(context);
        this.navDelegate = navDelegate;
        this.dataDelegate = dataDelegate;
        otherUserColor = ContextCompat.getColor(context,R.color.textColorPrimary);
        userColor = ContextCompat.getColor(context,R.color.textColorAccent);
        otherUserBGColor = ContextCompat.getColor(context,R.color.colorPrimaryDark);
        userBGColor = ContextCompat.getColor(context,R.color.toggle_on_dark);
        textSizeNormal = context.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        textSizeBig = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);

    }

    /**
     * Wraps each User in its own UserParent, and every row gets the same initial expansion state.
     * An empty user list gives an empty adapter.
     */
    public static UserListAdapter fromUserList(Context context, List<User> users, boolean shouldExpand, DataDelegate dataDelegate, NavDelegate navDelegate)
    {
        List<UserParent> parents = new ArrayList<>();
        for(User user : users)
            parents.add(new UserParent(user,shouldExpand));

        return new UserListAdapter(context, parents, dataDelegate, navDelegate);
    }

    @Override
    public UserParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup)
    {
        View v = inflater.inflate(R.layout.adapter_user_head,viewGroup,false);
        return new UserParentViewHolder(v);
    }

    @Override
    public UserChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup)
    {
        View v = inflater.inflate(R.layout.adapter_user_body,viewGroup,false);
        return new UserChildViewHolder(v);
    }

    @Override
    public void onBindParentViewHolder(UserParentViewHolder holder, int position, ParentListItem parentListItem)
    {
        // Assumes the items were built as UserParent, as fromUserList does. Any other
        // ParentListItem type throws ClassCastException.
        User user = ((UserParent) parentListItem).user();

        // Any state other than "offline", compared ignoring case, counts as online, so an unknown
        // state still shows the online marker.
        boolean isOnline = !user.state().equalsIgnoreCase("offline");
        // This needs a non-null dataDelegate, since it is dereferenced here for every parent row.
        boolean isCurrentUser = user.is(dataDelegate.getCurrentUser());

        holder.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        holder.tvName.setText(user.name());
        holder.tvName.setTextColor(isCurrentUser ? userColor : otherUserColor);
        holder.rlHead.setBackgroundColor(isCurrentUser ? userBGColor : otherUserBGColor);
        holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, isCurrentUser ? textSizeBig : textSizeNormal);
        holder.ivFlag.setImageResource(dataDelegate.imageForCC(user.cc()));
        holder.ivRank.setImageResource(dataDelegate.imageForRank(user.rank()));
        // Right-aligns the rank to a width of 3, so rank 7 becomes "  7". A rank such as 1234 is
        // longer and is not cut.
        holder.tvRank.setText(String.format("%1$3s", String.valueOf(user.globalRank())));
    }

    @Override
    public void onBindChildViewHolder(final UserChildViewHolder holder, int position, Object childListItem)
    {
        final User user = (User) childListItem;

        // Uses the default locale, so the decimal separator follows the device. For example,
        // 1532.46 shows as "1532.5" with a period separator.
        holder.tvScore.setText(String.format("%.1f",user.score()));
        holder.tvRank.setText(String.format("%d",user.globalRank()));
        holder.tvGames.setText(String.valueOf(user.games()));
        holder.tvWon.setText(String.valueOf(user.victories()));
        holder.tvLost.setText(String.valueOf(user.defeats()));
        holder.tvDraw.setText(String.valueOf(user.draws()));
        holder.tvOS.setText(user.os());
        holder.tvLastSeen.setText(
                DateFormatter.getLocalizedString("yyyy-MM-dd HH:mm:ss", user.lastSeen(), DateFormat.DEFAULT, Locale.getDefault())
        );
        // Win, loss and draw point changes all go through plusPrefix so that gains show an
        // explicit plus sign.
        holder.tvPointsOnWin.setText(plusPrefix.format(user.scoreVictory()));
        holder.tvPointsOnLoss.setText(plusPrefix.format(user.scoreDefeat()));
        holder.tvPointsOnDraw.setText(plusPrefix.format(user.scoreDraw()));

        //<editor-fold desc="VS View">
        boolean showVSView = dataDelegate == null || !dataDelegate.getCurrentUser().is(user);
        // The stats row hides the VS view only when a dataDelegate exists and the shown user is
        // the current user. If dataDelegate is null, the check stops before it is dereferenced.
        holder.vsView.setVisibility(showVSView ? View.VISIBLE : View.GONE);
        // The button listeners capture the User from this bind, so each tap acts on the user shown
        // at that time.
        holder.btnAddFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(navDelegate != null)
                    navDelegate.addFriend(user);
            }
        });
        holder.btnChallenge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(navDelegate != null)
                    navDelegate.challenge(user);
            }
        });
        //</editor-fold>
    }

    //<editor-fold desc="Parent">
    public static class UserParent
            implements ParentListItem
    {
        /**
         * Always holds exactly one User. That user is both the parent's data and its single child
         * row.
         */
        private final List<User> childrenList;
        private final boolean initiallyExpanded;

        /**
         * Rows built with this constructor start collapsed.
         */
        @SuppressWarnings("WeakerAccess")
        public UserParent(User user)
        {
            this(user,false);
        }

        public UserParent(User user, boolean initiallyExpanded)
        {
            childrenList = new ArrayList<>();
            childrenList.add(user);
            this.initiallyExpanded = initiallyExpanded;
        }

        @Override
        public List<?> getChildItemList()
        {
            // Returns the internal list itself, which the library reads to build the single child
            // row.
            return childrenList;
        }

        @Override
        public boolean isInitiallyExpanded()
        {
            return initiallyExpanded;
        }

        public User user()
        {
            // Index 0 always exists, since both constructors add the user before anything else can
            // read the list.
            return childrenList.get(0);
        }
    }
    //</editor-fold>

    //<editor-fold desc="ViewHolder">
    public static class UserParentViewHolder
            extends ParentViewHolder
    {
        public final ViewGroup rlHead;
        public final TextView tvName;
        public final TextView tvRank;
        public final ImageView ivRank;
        public final ImageView ivFlag;
        public final ImageView ivOnline;

        public UserParentViewHolder(View itemView)
        {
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
     * Holds the views of the expanded stats row, looked up once when the holder is created.
     */
    public static class UserChildViewHolder
            extends ChildViewHolder
    {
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

        public UserChildViewHolder(View itemView)
        {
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
            // The container whose visibility the VS rule in onBindChildViewHolder switches.
            vsView = itemView.findViewById(R.id.rl3);
        }
    }
    //</editor-fold>
}
