/*
 * Shows details about one opponent (name, flag, rank, score and the points at stake) beside a
 * scrolling move list and a chat log with an input field. The constructors inflate the layout and
 * look up child views once, in init; later calls only update those views. A typed chat message
 * goes out through the callback, either from the send button or the keyboard's Done action. The
 * callback is never fed back into the chat log, so received or echoed lines must arrive through
 * addChat. setDataDelegate must be called before setUser, or the flag and rank images are not set.
 */
package com.tortaria.chess.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.InputDialogCallback;
import com.tortaria.chess.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import user.User;

/**
 * <p>The view that shows information about your opponent
 * (rank, name, flag, score points, move history, chat)</p>
 */
public class InfoDrawer extends RelativeLayout {

	private InputDialogCallback callback;
	private TextView tvOpponentRank;
	private TextView tvOpponentPoints;
	private TextView tvOpponentPointsWin;
	private TextView tvOpponentPointsLoss;
	private TextView tvOpponentPointsDraw;
	private TextView tvOpponentName;
	private TextView tvMoves;
	private TextView tvChat;
	private EditText etChat;
	private ImageView ivOpponentRank;
	private ImageView ivOpponentFlag;
	/**
	 * The positive subpattern adds "+" and the negative adds "-", with at most two fraction
	 * digits, so 12.5 shows as "+12.5" and -3 shows as "-3".
	 */
	private NumberFormat plusPrefix = new DecimalFormat("+#.##;-#.##");
	private ViewGroup rl1;
	private ViewGroup rl2;
	private ViewGroup rl3;
	/**
	 * Used only to turn a country code or rank into an image resource; while it is null, setUser
	 * leaves both images unchanged.
	 */
	private DataDelegate dataDelegate;
	private User user;

	public InfoDrawer(Context context) {
		super(context);
		init();
	}
	public InfoDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public InfoDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setDataDelegate(DataDelegate delegate) {
		this.dataDelegate = delegate;
	}

	/**
	 * Init the layout
	 */
	private void init() {

		// The layout must be inflated into this view before the findViewById calls below, or each
		// of them returns null.
		inflate(getContext(), R.layout.info_drawer, this);

		tvMoves = findViewById(R.id.tvMoves);
		tvChat = findViewById(R.id.tvChat);
		etChat = findViewById(R.id.etChat);

		tvOpponentPointsWin = findViewById(R.id.tvPointsOnWin);
		tvOpponentPointsLoss = findViewById(R.id.tvPointsOnLoss);
		tvOpponentPointsDraw = findViewById(R.id.tvPointsOnDraw);
		tvOpponentName = findViewById(R.id.tvName);
		tvOpponentRank = findViewById(R.id.tvRank);
		tvOpponentPoints = findViewById(R.id.tvPoints);
		ivOpponentRank = findViewById(R.id.ivRank);
		ivOpponentFlag = findViewById(R.id.ivFlag);

		rl1 = findViewById(R.id.rl1);
		rl2 = findViewById(R.id.rl2);
		rl3 = findViewById(R.id.rl3);

		Button btnCopy = findViewById(R.id.btnCopyClipboard);
		btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the whole move list as plain text, labelled with the show-moves string
				// resource.
				String value = tvMoves.getText().toString();

				ClipboardManager clipboard = (ClipboardManager) getContext().
						getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(getContext().
						getString(R.string.action_show_moves), value);
				clipboard.setPrimaryClip(clip);
			}
		});

		ImageButton ibSend = findViewById(R.id.ibSend);
		ibSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = etChat.getText().toString().trim();
				// Text that is empty after trimming is ignored; when no callback is set the typed
				// text stays in the field.
				if (!TextUtils.isEmpty(text) && callback != null) {
					etChat.setText("");
					callback.callback(text);
				}
			}
		});
		etChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
				// Only the Done action is handled; returning true consumes it when there is text,
				// even without a callback, and false leaves other actions to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String text = textView.getText().toString().trim();
					if (!TextUtils.isEmpty(text)) {
						if (callback != null) {
							textView.setText("");
							callback.callback(text);
						}
						return true;
					}
				}
				return false;
			}
		});

		// A scrolling movement method lets long move and chat text scroll inside their fixed-size
		// TextViews.
		tvMoves.setMovementMethod(new ScrollingMovementMethod());
		tvChat.setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * @return The user the information is currently displayed for
	 */
	public User user() {return user;}

	/**
	 * Displays information for the given user.
	 * @param user The user the information will be shown for
	 */
	public void setUser(User user) {
		// user is dereferenced right away, so it must not be null.
		this.user = user;
		tvOpponentName.setText(user.name());
		if (dataDelegate != null) {
			ivOpponentFlag.setImageResource(dataDelegate.imageForCC(user.cc()));
			ivOpponentRank.setImageResource(dataDelegate.imageForRank(user.rank()));
		}
		// "%1$3s" left-pads to three characters, so rank 7 becomes "  7", while 1234 is shown in
		// full.
		tvOpponentRank.setText(String.format("%1$3s", String.valueOf(user.globalRank())));
		tvOpponentPoints.setText(String.format("%1$3s", String.valueOf(user.score())));
		tvOpponentPointsWin.setText(plusPrefix.format(user.scoreVictory()));
		tvOpponentPointsLoss.setText(plusPrefix.format(user.scoreDefeat()));
		tvOpponentPointsDraw.setText(plusPrefix.format(user.scoreDraw()));
		// The chat log is cleared whenever a new user is shown.
		tvChat.setText("");
	}

	/**
	 * Displays the moves made so far
	 * @param moves The moves text
	 */
	public void setMoves(String moves) {
		tvMoves.setText(moves);
	}

	/**
	 * Appends a chat message
	 * @param message The message
	 */
	public void addChat(String message) {
		// A newline is added after each message, so every message starts on its own line.
		tvChat.append(message + "\n");
	}

	public void setChatInputCallback(InputDialogCallback c) {
		callback = c;
	}

	public void setOnlineMode() {
		rl1.setVisibility(View.VISIBLE);
		rl2.setVisibility(View.VISIBLE);
		rl3.setVisibility(View.VISIBLE);
	}

	public void setOfflineMode() {
		// GONE also frees the space of the three groups in the layout, which INVISIBLE would keep.
		rl1.setVisibility(View.GONE);
		rl2.setVisibility(View.GONE);
		rl3.setVisibility(View.GONE);
	}

	/**
	 * Remove the keyboard from the chat text field
	 */
	public void removeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the chat field's window token, so this has an effect only
		// while the view is attached to a window.
		imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
	}
}
