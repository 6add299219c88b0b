/*
 * Provides one shared Events hub for trade questionnaire events. Callers subscribe or unsubscribe
 * event types with chained calls, and raiseAnswerUpdated raises IAnswerUpdatedEvent to whoever is
 * subscribed.
 */
package com.fenvilix.healthchecker.trade;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

public class TradeQuestionEvents {

    private final Events events;

    private TradeQuestionEvents(Context context) {
        events = new Events(context);
    }

    public interface IAnswerUpdatedEvent extends IEvent {}

    static volatile TradeQuestionEvents instance;

    /**
     * Double-checked locking on a volatile field creates only one instance. The context from the
     * first call is handed to Events as given, and later contexts are ignored.
     */
    public static TradeQuestionEvents getInstance(final Context context){
        if(instance == null){
            synchronized (TradeQuestionEvents.class){
                if(instance == null){
                    instance = new TradeQuestionEvents(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so several subscriptions can be chained in one expression.
     */
    public TradeQuestionEvents subscribe(Events.IEventType type){
        events.subscribe(type);
        return this;
    }

    public TradeQuestionEvents unsubscribe(Class<? extends Events.IEventType> type){
        events.unSubscribe(type);
        return this;
    }

    public void raiseAnswerUpdated(){
        events.raiseEvent(IAnswerUpdatedEvent.class);
    }

}
