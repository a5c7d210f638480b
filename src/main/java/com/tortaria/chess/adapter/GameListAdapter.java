/*
 * Builds an expandable list of games for a RecyclerView: each game becomes a header row about its
 * opponent that expands into one detail row with the opponent's statistics. The header shows
 * opponent name, flag, rank image, online marker and the user's score for that game, signed and
 * coloured by whether it is above, below or equal to zero. The detail row repeats the user
 * statistics layout and passes the opponent to the NavDelegate for adding a friend or challenging.
 * The DataDelegate supplies images and the current user.
 */
package com.tortaria.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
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

import game.Game;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import user.User;

public class GameListAdapter extends ExpandableRecyclerAdapter<GameListAdapter.GameParentViewHolder, GameListAdapter.GameChildViewHolder> {

    public static class GameParentViewHolder extends ParentViewHolder {

        public final TextView tvName;
        public final TextView tvScore;
        public final ImageView ivRank;
        public final ImageView ivFlag;
        public final ImageView ivOnline;

        public GameParentViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvScore = itemView.findViewById(R.id.tvScore);
            ivRank = itemView.findViewById(R.id.ivRank);
            ivFlag = itemView.findViewById(R.id.ivFlag);
            ivOnline = itemView.findViewById(R.id.ivOnline);
        }
    }

    /**
     * Parent item holding exactly one game as its only child, so expanding shows a single detail
     * row for the same game; it always starts collapsed.
     */
    public static class GameParent implements ParentListItem {

        private final List<Game> childrenList = new ArrayList<>();

        public GameParent(Game game) {
            childrenList.add(game);
        }

        @Override
        public List<?> getChildItemList() {
            return childrenList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return false;
        }

        public Game game(){
            return this.childrenList.get(0);
        }
    }

    public static class GameChildViewHolder extends ChildViewHolder {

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

        public GameChildViewHolder(View itemView) {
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

    /**
     * One GameParent per game in list order; an empty list gives an adapter with no rows.
     */
    public static GameListAdapter fromGameList(Context context, List<Game> gameList, DataDelegate data, NavDelegate navDelegate) {
        List<ParentListItem> parents = new ArrayList<>();
        for (Game game : gameList) {
            parents.add(new GameParent(game));
        }

        return new GameListAdapter(context, parents, data, navDelegate);
    }

    /**
     * Signed format with at most two decimals, e.g. 1.5 prints "+1.5" and -0.25 prints "-0.25".
     */
    private NumberFormat plusPrefix = new DecimalFormat("+#.##;-#.##");
    /**
     * Kept so the bind step can turn a colour resource id into a colour value, which depends on
     * the game's score.
     */
    private final Context ctx;
    private final LayoutInflater inflater;
    private final NavDelegate navDelegate;
    private final DataDelegate dataDelegate;
    private final @ColorInt
    int otherUserColor, userColor;

    public GameListAdapter(Context context,
                           @NonNull List<? extends ParentListItem> parentItemList,
                           DataDelegate dataDelegate,
                           NavDelegate navDelegate) {
        super(parentItemList);
        ctx = context;
        inflater = LayoutInflater.from(context);
        this.navDelegate = navDelegate;
        this.dataDelegate = dataDelegate;
        otherUserColor = ContextCompat.getColor(context, R.color.textColorPrimary);
        userColor = ContextCompat.getColor(context, R.color.textColorAccent);
    }

    @Override
    public GameParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the holder's view itself.
        return new GameParentViewHolder(inflater.inflate(R.layout.adapter_games_head, viewGroup, false));
    }

    @Override
    public GameChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        return new GameChildViewHolder(inflater.inflate(R.layout.adapter_games_body, viewGroup, false));
    }

    @Override
    public void onBindParentViewHolder(GameParentViewHolder holder, int position, ParentListItem parentListItem) {
        GameParent gameParent = (GameParent) parentListItem;
        Game game = gameParent.game();
        // Every row is about the opponent of the game, so name, flag, rank and online marker all
        // describe that player.
        User user = game.getOpponent();
        boolean isUser = user.is(dataDelegate.getCurrentUser());
        boolean online = !user.state().equalsIgnoreCase("offline");

        holder.ivOnline.setVisibility(online ? View.VISIBLE : View.GONE);
        holder.tvName.setText(user.name());
        holder.tvName.setTextColor(isUser ? userColor : otherUserColor);
        holder.ivFlag.setImageResource(dataDelegate.imageForCC(user.cc()));
        holder.ivRank.setImageResource(dataDelegate.imageForRank(user.rank()));
        // The user's score for this game, converted to a float so it can be signed and compared
        // with zero.
        float score = Float.valueOf(game.getScoreUser());
        holder.tvScore.setText(plusPrefix.format(score));
        // Positive uses toggle_off_light, negative toggle_on_light and exactly zero colorAccent;
        // e.g. a score of -1.0 shows "-1" in toggle_on_light.
        @ColorRes
        int scoreColor = (score > 0f) ? R.color.toggle_off_light : ((score < 0f) ? R.color.toggle_on_light : R.color.colorAccent);
        holder.tvScore.setTextColor(ContextCompat.getColor(ctx, scoreColor));
    }

    @Override
    public void onBindChildViewHolder(GameChildViewHolder holder, int position, Object childObject) {
        Game game = (Game) childObject;
        final User user = game.getOpponent();

        holder.tvScore.setText(String.format("%.1f", user.score()));
        holder.tvRank.setText(String.format("%d", user.globalRank()));
        holder.tvGames.setText(String.valueOf(user.games()));
        holder.tvWon.setText(String.valueOf(user.victories()));
        holder.tvLost.setText(String.valueOf(user.defeats()));
        holder.tvDraw.setText(String.valueOf(user.draws()));
        holder.tvOS.setText(user.os());
        holder.tvLastSeen.setText(DateFormatter.getLocalizedString("yyyy-MM-dd HH:mm:ss", user.lastSeen(), DateFormat.MEDIUM, Locale.getDefault()));
        holder.tvPointsOnWin.setText(plusPrefix.format(user.scoreVictory()));
        holder.tvPointsOnLoss.setText(plusPrefix.format(user.scoreDefeat()));
        holder.tvPointsOnDraw.setText(plusPrefix.format(user.scoreDraw()));
        // Without a DataDelegate every row counts as another user; otherwise vsView is hidden when
        // the opponent is the current user.
        boolean isOtherUser = dataDelegate == null || !dataDelegate.getCurrentUser().is(user);
        holder.vsView.setVisibility(isOtherUser ? View.VISIBLE : View.GONE);

        // Listeners are reset on each bind because holders are recycled; each captures this bind's
        // opponent so the click acts on the shown row, and a null NavDelegate makes both buttons
        // do nothing.
        holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navDelegate != null) navDelegate.addFriend(user);
            }
        });

        holder.btnChallenge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navDelegate != null) navDelegate.challenge(user);
            }
        });
    }
}
