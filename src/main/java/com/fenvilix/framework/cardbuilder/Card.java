package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.themes.ThemeManager;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fluent card description: layout, decor, state, callbacks and a background task, inflated into a
 * CardWrapper.
 */
public class Card<T> implements ICardView {

	private Context context;
	private int layoutId, decorLayoutId;
	private boolean singleRow;

	private Inset inset;
	private WeakReference<View> view;
	WeakReference<IPlayer> player;
	private HashMap<String, Object> params;
	private StateAdapter<T> stateAdapter;
	private Theme theme;

	private Aspect aspect;
	private java.util.HashMap<Integer, ICallback> clickEvents;
	private List<IEvaluate> evaluate;
	private List<ICallback> init;
	private ICallback bind;
	private ICallback recycled;

	private Integer widthPecent, heightPecent;

	private ICardTask cardTask;
	private long repeat;

	/**
	 * Lightweight copy used in bind; its collections and theme stay null.
	 */
	Card(Context context) {
		this.context = context.getApplicationContext();
	}

	public Card(Context context, int layoutId) {
		this.context = context.getApplicationContext();
		this.theme = Theme.THEME_NONE;
		this.layoutId = layoutId;
		this.aspect = context.getResources().getBoolean(R.bool.card_default_square) ? Aspect.Square : Aspect.None;
		this.inset = Inset.getDefault(context);

		clickEvents = new HashMap<>();
		evaluate = new ArrayList<>();
		init = new ArrayList<>();
		params = new HashMap<>();
	}

	public Card state(Class<T> clazz, String stateType) {
		this.stateAdapter = new StateAdapter<T>(this.context, clazz, stateType);
		return this;
	}

	/**
	 * Seeds the stored state with obj only when nothing is saved yet.
	 */
	public Card state(Class<T> clazz, String stateType, T obj) {
		this.stateAdapter = new StateAdapter<T>(this.context, clazz, stateType);
		if (stateAdapter.getState(this.context) == null && obj != null) {
			stateAdapter.saveState(this.context, obj);
		}
		return this;
	}

	public View view() {
		return this.view != null ? this.view.get() : null;
	}

	public View getParent() {
		View v = view();
		if (v != null) return (View)v.getParent();
		return null;
	}

	@Override
	public View getView(ViewGroup root) {
		CardWrapper wrap = new CardWrapper(this.context);

		View v = LayoutInflater.from(root.getContext()).inflate(this.layoutId, root, false);
		if (this.decorLayoutId > 0) {
			View outer = LayoutInflater.from(root.getContext()).inflate(this.decorLayoutId, root, false);
			ViewGroup.LayoutParams lp = outer.getLayoutParams();

			if (widthPecent != null && widthPecent > 0) {
				// Integer division comes first, so the remainder is lost. For example, width 1079
				// at 50% gives 10*50 = 500, not 539.
				lp.width = (root.getMeasuredWidth() / 100) * widthPecent;
			}

			if (heightPecent != null && heightPecent > 0) {
				lp.height = (root.getMeasuredHeight() / 100) * heightPecent;
			}

			wrap.setLayoutParams(lp);
			ViewGroup vgroup = (ViewGroup) outer.findViewById(R.id.main_content);
			if (vgroup != null) {
				ViewGroup.LayoutParams vlp = v.getLayoutParams();
				// The content keeps its own width and height inside main_content.
				vgroup.addView(v, new FrameLayout.LayoutParams(vlp.width, vlp.height));
				v = outer;
			} else {
				Toast.makeText(this.context, "main_content not found", Toast.LENGTH_LONG).show();
			}
		} else {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (widthPecent != null && widthPecent > 0) {
				lp.width = (root.getMeasuredWidth() / 100) * widthPecent;
			}

			if (heightPecent != null && heightPecent > 0) {
				lp.height = (root.getMeasuredHeight() / 100) * heightPecent;
			}

			wrap.setLayoutParams(lp);
		}
		wrap.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getThemeManager().themeView(wrap, this.theme);
		FontUtils.updateView(wrap);

		this.view = new WeakReference<>(wrap);

		return wrap;
	}

	public Card setView(View view) {
		this.view = new WeakReference<>(view);
		return this;
	}

	/**
	 * Needs getView or setView to have set a CardWrapper first; otherwise the cast or findViewById
	 * fails. Callbacks get a fresh holder with a cloned params map, so params they add do not leak
	 * back into this card.
	 */
	public void bind() {
		final Card vwh = new Card(this.context);
		vwh.setView(this.view());
		vwh.setPlayer(this.getPlayer());
		vwh.params = (HashMap<String, Object>)this.params.clone();
		vwh.singleRow(this.getSingleRow());
		vwh.aspect(this.getAspect());

		CardWrapper wrap = (CardWrapper)vwh.view();
		// Setting a new executor stops the old one and starts this one if the view is already
		// attached.
		wrap.setExecutor(new CardTaskExecutor(this.cardTask, this.repeat));
		wrap.setSquare(this.aspect == Aspect.Square);

		// The bind callback runs before the init callbacks.
		if (bind != null) {
			bind.callback(vwh.view(), vwh);
		}

		for (ICallback c: init) {
			c.callback(vwh.view(), vwh);
		}

		for (final Integer k: clickEvents.keySet()) {
			View v = vwh.view().findViewById(k);
			if (v==null) continue;
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickEvents.get(k).callback(v, vwh);
				}
			});
		}
	}

	public Card addInit(ICallback cb) {
		if (cb != null)
			this.init.add(cb);
		return this;
	}

	public Card bind(ICallback cb) {
		this.bind = cb;
		return this;
	}

	public Card recycled(ICallback cb) {
		this.recycled = cb;
		return this;
	}

	public Card recycled(View view) {
		if (this.recycled != null) {
			this.recycled.callback(view, this);
		}
		return this;
	}

	public Card addClickEvent(int id, ICallback cb) {
		if (cb != null)
			this.clickEvents.put(id, cb);
		return this;
	}

	public Card enabled(IEvaluate cb) {
		this.evaluate.add(cb);
		return this;
	}

	/**
	 * Shown only when the feature is in the given state. ENABLED also fails when the user is
	 * unregistered and the feature needs an account.
	 */
	public Card is(final ConfigFeature feat, final ConfigFeatureState state) {
		this.evaluate.add(new IEvaluate() {
			@Override
			public boolean evaluate(Card card) {
				ISettings settings = new SettingsAdapter(card.context);
				if (state == ConfigFeatureState.ENABLED) {
					if (!settings.getRegistered() && UpsellCards.featureNeedsAccount(context, feat))
						return false;
				}
				return settings.getFeatureState(feat) == state;
			}
		});
		return this;
	}

	public Card theme(Theme theme) {
		this.theme = theme;
		return this;
	}

	public Card aspect(Aspect aspect) {
		this.aspect = aspect;
		return this;
	}

	public Card singleRow(boolean singleRow) {
		this.singleRow = singleRow;
		return this;
	}

	public Card inset(Inset inset) {
		if (inset != null)
			this.inset = inset;
		return this;
	}

	/**
	 * Changes the shared Inset object in place, and that object may be the default from
	 * Inset.getDefault.
	 */
	public Card inset(int left, int top, int right, int bottom) {
		this.inset.setLeft(left);
		this.inset.setTop(top);
		this.inset.setRight(right);
		this.inset.setBottom(bottom);
		return this;
	}

	public Card widthPercentage(int value) {
		this.widthPecent = value;
		return this;
	}

	public Card heightPercentage(int value) {
		this.heightPecent = value;
		return this;
	}

	public Card task(ICardTask task, long repeat) {
		this.cardTask = task;
		this.repeat = repeat;
		return this;
	}

	public Card startTask() {
		View view = view();
		if (view != null) {
			if (view instanceof CardWrapper) {
				CardWrapper wrapper = (CardWrapper)view;
				wrapper.getTaskExecutor().setTask(cardTask, repeat);
				wrapper.start();
			}
		}
		return this;
	}

	public Card stopTask() {
		View view = view();
		if (view != null) {
			if (view instanceof CardWrapper) {
				((CardWrapper)view).stop();
			}
		}
		return this;
	}

	public List<IEvaluate> getEvaluate() {
		return this.evaluate;
	}

	public T getState() {
		if (this.stateAdapter == null)
			return null;
		return this.stateAdapter.getState(this.context);
	}

	public void setState(T obj) {
		if (this.stateAdapter == null)
			return;
		this.stateAdapter.saveState(this.context, obj);
	}

	public ThemeManager getThemeManager() {
		return new ThemeManager(this.context);
	}

	public Card param(String key, Object obj) {
		this.params.put(key, obj);
		return this;
	}

	public <T> T getParam(String key) {
		if (this.params != null && this.params.containsKey(key)){
			try {
				return (T)this.params.get(key);
			}
			catch (ClassCastException ex) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean getSingleRow() {
		return this.singleRow;
	}

	@Override
	public Aspect getAspect() {
		return this.aspect;
	}

	@Override
	public Inset getInset() {
		return this.inset;
	}

	public Context getContext() {
		return this.context;
	}

	public IPlayer getPlayer() {
		// Returns null if setPlayer was never called.
		IPlayer player = this.player != null ? this.player.get() : null;
		if (player != null)
			return player;
		return null;
	}

	public Card setPlayer(IPlayer player) {
		this.player = new WeakReference<IPlayer>(player);
		return this;
	}

	public int getLayoutId() {
		return this.layoutId;
	}

	public Card layout(int layoutId) {
		this.layoutId = layoutId;
		return this;
	}

	public Card decor(int layoutId) {
		this.decorLayoutId = layoutId;
		return this;
	}

	/**
	 * Starts its task executor when attached and stops it when detached; in square mode the height
	 * follows the width spec.
	 */
	public static class CardWrapper extends FrameLayout {

		CardTaskExecutor executor;
		boolean square, attached;

		public CardWrapper(Context context) {
			super(context);
		}

		public void setSquare(boolean square) {
			this.square = square;
			requestLayout();
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (this.square) {
				// Square View
				super.onMeasure(widthMeasureSpec, widthMeasureSpec);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

		@Override
		protected void onAttachedToWindow() {
			this.attached = true;
			super.onAttachedToWindow();
			start();
		}

		@Override
		protected void onDetachedFromWindow() {
			this.attached = false;
			super.onDetachedFromWindow();
			stop();
		}

		public void setExecutor(CardTaskExecutor executor) {
			if (this.executor != null) {
				stop();
			}

			this.executor = executor;

			if (this.attached) {
				start();
			}
		}

		public void start() {
			// Start our executor if available
			if (this.executor != null) {
				this.executor.start(this);
			}
		}

		public void stop() {
			if (this.executor != null) {
				this.executor.stop();
			}
		}

		public CardTaskExecutor getTaskExecutor() {
			return this.executor;
		}

	}

}
