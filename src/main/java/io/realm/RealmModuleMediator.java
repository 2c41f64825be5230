/*
 * Routes Realm's schema and object operations for 32 model classes to the generated proxy class
 * that belongs to each one. A fixed, unmodifiable set records which classes the module covers.
 * Each dispatch method compares the incoming class against the same 32 classes with exact equals
 * tests and forwards to the matching proxy's static method or constructor. A class that matches
 * none of them ends in the exception built by getMissingProxyClassException. createTable and
 * validateTable take the same ImplicitTransaction, validateTable yields the ColumnInfo type that
 * newInstance takes, and copyOrUpdate passes a shared cache map through to the proxy.
 */
package io.realm;

import com.renbevia.repositoriesimpl.models.ActivityFeedEvent;
import com.renbevia.repositoriesimpl.models.AgentDisplayProfile;
import com.renbevia.repositoriesimpl.models.Authentication;
import com.renbevia.repositoriesimpl.models.CachedImageUrl;
import com.renbevia.repositoriesimpl.models.Comment;
import com.renbevia.repositoriesimpl.models.IdeaDetail;
import com.renbevia.repositoriesimpl.models.IdeaDetailAttributeRow;
import com.renbevia.repositoriesimpl.models.IdeaDetailAttribution;
import com.renbevia.repositoriesimpl.models.IdeaDetailBookableInfo;
import com.renbevia.repositoriesimpl.models.IdeaDetailHours;
import com.renbevia.repositoriesimpl.models.IdeaDetailMenu;
import com.renbevia.repositoriesimpl.models.IdeaDetailPrice;
import com.renbevia.repositoriesimpl.models.IdeaDetailRating;
import com.renbevia.repositoriesimpl.models.IdeaDetailReview;
import com.renbevia.repositoriesimpl.models.IdeaDetailReviewCollection;
import com.renbevia.repositoriesimpl.models.IdeaPhotoInfo;
import com.renbevia.repositoriesimpl.models.Mention;
import com.renbevia.repositoriesimpl.models.PaymentInstrument;
import com.renbevia.repositoriesimpl.models.PhotoWithAttribution;
import com.renbevia.repositoriesimpl.models.RealmIntArray;
import com.renbevia.repositoriesimpl.models.RealmLongArray;
import com.renbevia.repositoriesimpl.models.RealmStringArray;
import com.renbevia.repositoriesimpl.models.SubscriptionProfile;
import com.renbevia.repositoriesimpl.models.Trip;
import com.renbevia.repositoriesimpl.models.TripDay;
import com.renbevia.repositoriesimpl.models.TripEvent;
import com.renbevia.repositoriesimpl.models.TripEventImage;
import com.renbevia.repositoriesimpl.models.TripEventTripIdea;
import com.renbevia.repositoriesimpl.models.TripIdea;
import com.renbevia.repositoriesimpl.models.TripReport;
import com.renbevia.repositoriesimpl.models.TripUser;
import com.renbevia.repositoriesimpl.models.User;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Marked as a Realm module and extends RealmProxyMediator, so the base class decides when each
 * override is called. This class holds only one static field and no instance state, so every
 * method's result depends only on its arguments. If a model class is added, it needs an entry in
 * modelClasses and a branch in each of the five dispatch chains below. Otherwise a class listed in
 * the set can still reach the final else of a chain and throw.
 */
@RealmModule
class RealmModuleMediator extends RealmProxyMediator {

    /**
     * The classes this module handles, exposed through getModelClasses. It is built once when the
     * class is loaded and cannot be changed afterwards. It holds 32 distinct classes, each of
     * which also has a branch in every dispatch method.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        // A HashSet does not keep insertion order, so the order of the add calls below does not
        // set the order in which getModelClasses iterates. Adding the same class twice would leave
        // the set unchanged rather than create a duplicate.
        Set<Class<? extends RealmModel>> set = new HashSet<>();
        set.add(TripIdea.class);
        set.add(IdeaDetailAttribution.class);
        set.add(IdeaDetailMenu.class);
        set.add(ActivityFeedEvent.class);
        set.add(Authentication.class);
        set.add(RealmIntArray.class);
        set.add(TripUser.class);
        set.add(PhotoWithAttribution.class);
        set.add(Trip.class);
        set.add(IdeaDetailBookableInfo.class);
        set.add(Comment.class);
        set.add(IdeaPhotoInfo.class);
        set.add(TripReport.class);
        set.add(IdeaDetailReviewCollection.class);
        set.add(PaymentInstrument.class);
        set.add(RealmLongArray.class);
        set.add(SubscriptionProfile.class);
        set.add(CachedImageUrl.class);
        set.add(IdeaDetailAttributeRow.class);
        set.add(TripEvent.class);
        set.add(IdeaDetailRating.class);
        set.add(TripEventTripIdea.class);
        set.add(AgentDisplayProfile.class);
        set.add(TripDay.class);
        set.add(Mention.class);
        set.add(User.class);
        set.add(IdeaDetail.class);
        set.add(IdeaDetailHours.class);
        set.add(IdeaDetailReview.class);
        set.add(IdeaDetailPrice.class);
        set.add(TripEventImage.class);
        set.add(RealmStringArray.class);
        // Wrapping the set in Collections.unmodifiableSet makes add or remove on the returned view
        // throw UnsupportedOperationException. Callers of getModelClasses therefore cannot change
        // which classes the module covers. The local set stays reachable only through this view.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Creates or opens the table for one model class by forwarding the transaction to that proxy's
     * static initTable, and returns the Table it builds. This method does not touch the schema
     * itself; all column work happens in the proxy.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction schemaInfo) {
        // The inherited check runs before any branch, so a class it rejects never reaches the
        // equals chain. It must stay first in each method that uses it, so the same validation
        // applies no matter which class is passed.
        checkClass(clazz);
        // The tests use equals on Class objects, which is identity. A subclass, including a
        // generated proxy class such as TripIdeaRealmProxy, matches no branch here. The search is
        // linear: TripIdea matches on the first comparison, while RealmStringArray needs all 32.
        // Because the classes are distinct, the order changes only the cost, not the result.
        if (clazz.equals(TripIdea.class)) {
            return TripIdeaRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailAttribution.class)) {
            return IdeaDetailAttributionRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailMenu.class)) {
            return IdeaDetailMenuRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(ActivityFeedEvent.class)) {
            return ActivityFeedEventRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(Authentication.class)) {
            return AuthenticationRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(RealmIntArray.class)) {
            return RealmIntArrayRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(TripUser.class)) {
            return TripUserRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(PhotoWithAttribution.class)) {
            return PhotoWithAttributionRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(Trip.class)) {
            return TripRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailBookableInfo.class)) {
            return IdeaDetailBookableInfoRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaPhotoInfo.class)) {
            return IdeaPhotoInfoRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(TripReport.class)) {
            return TripReportRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailReviewCollection.class)) {
            return IdeaDetailReviewCollectionRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(PaymentInstrument.class)) {
            return PaymentInstrumentRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(RealmLongArray.class)) {
            return RealmLongArrayRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(SubscriptionProfile.class)) {
            return SubscriptionProfileRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(CachedImageUrl.class)) {
            return CachedImageUrlRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailAttributeRow.class)) {
            return IdeaDetailAttributeRowRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(TripEvent.class)) {
            return TripEventRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailRating.class)) {
            return IdeaDetailRatingRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(TripEventTripIdea.class)) {
            return TripEventTripIdeaRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(AgentDisplayProfile.class)) {
            return AgentDisplayProfileRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(TripDay.class)) {
            return TripDayRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(Mention.class)) {
            return MentionRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetail.class)) {
            return IdeaDetailRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailHours.class)) {
            return IdeaDetailHoursRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailReview.class)) {
            return IdeaDetailReviewRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailPrice.class)) {
            return IdeaDetailPriceRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(TripEventImage.class)) {
            return TripEventImageRealmProxy.initTable(schemaInfo);
        } else if (clazz.equals(RealmStringArray.class)) {
            return RealmStringArrayRealmProxy.initTable(schemaInfo);
        } else {
            // Reached only when the class passed the inherited check but has no branch above. The
            // exception comes from the base class's getMissingProxyClassException and is thrown
            // here, not returned.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Checks the existing table for one model class against what its proxy expects, using the
     * proxy's static validateTable, and returns the resulting ColumnInfo. The proxy does the
     * checking and builds the result; this method only chooses which proxy to call.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction schemaInfo) {
        // Like createTable, this checks the class first, so a rejected class fails before any
        // proxy is asked to read the schema.
        checkClass(clazz);
        if (clazz.equals(TripIdea.class)) {
            return TripIdeaRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailAttribution.class)) {
            return IdeaDetailAttributionRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailMenu.class)) {
            return IdeaDetailMenuRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(ActivityFeedEvent.class)) {
            return ActivityFeedEventRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(Authentication.class)) {
            return AuthenticationRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(RealmIntArray.class)) {
            return RealmIntArrayRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(TripUser.class)) {
            return TripUserRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(PhotoWithAttribution.class)) {
            return PhotoWithAttributionRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(Trip.class)) {
            return TripRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailBookableInfo.class)) {
            return IdeaDetailBookableInfoRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaPhotoInfo.class)) {
            return IdeaPhotoInfoRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(TripReport.class)) {
            return TripReportRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailReviewCollection.class)) {
            return IdeaDetailReviewCollectionRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(PaymentInstrument.class)) {
            return PaymentInstrumentRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(RealmLongArray.class)) {
            return RealmLongArrayRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(SubscriptionProfile.class)) {
            return SubscriptionProfileRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(CachedImageUrl.class)) {
            return CachedImageUrlRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailAttributeRow.class)) {
            return IdeaDetailAttributeRowRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(TripEvent.class)) {
            return TripEventRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailRating.class)) {
            return IdeaDetailRatingRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(TripEventTripIdea.class)) {
            return TripEventTripIdeaRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(AgentDisplayProfile.class)) {
            return AgentDisplayProfileRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(TripDay.class)) {
            return TripDayRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(Mention.class)) {
            return MentionRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetail.class)) {
            return IdeaDetailRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailHours.class)) {
            return IdeaDetailHoursRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailReview.class)) {
            return IdeaDetailReviewRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(IdeaDetailPrice.class)) {
            return IdeaDetailPriceRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(TripEventImage.class)) {
            return TripEventImageRealmProxy.validateTable(schemaInfo);
        } else if (clazz.equals(RealmStringArray.class)) {
            return RealmStringArrayRealmProxy.validateTable(schemaInfo);
        } else {
            // A class that passes checkClass but matches none of the 32 branches fails here, and
            // no validation is attempted.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the name of the table that stores a model class by asking its proxy's static
     * getTableName. No argument other than the class is needed, because each proxy answers for
     * exactly one model.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // The class check runs before the lookup, so the name is only asked of proxies this module
        // covers.
        checkClass(clazz);
        if (clazz.equals(TripIdea.class)) {
            return TripIdeaRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailAttribution.class)) {
            return IdeaDetailAttributionRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailMenu.class)) {
            return IdeaDetailMenuRealmProxy.getTableName();
        } else if (clazz.equals(ActivityFeedEvent.class)) {
            return ActivityFeedEventRealmProxy.getTableName();
        } else if (clazz.equals(Authentication.class)) {
            return AuthenticationRealmProxy.getTableName();
        } else if (clazz.equals(RealmIntArray.class)) {
            return RealmIntArrayRealmProxy.getTableName();
        } else if (clazz.equals(TripUser.class)) {
            return TripUserRealmProxy.getTableName();
        } else if (clazz.equals(PhotoWithAttribution.class)) {
            return PhotoWithAttributionRealmProxy.getTableName();
        } else if (clazz.equals(Trip.class)) {
            return TripRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailBookableInfo.class)) {
            return IdeaDetailBookableInfoRealmProxy.getTableName();
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.getTableName();
        } else if (clazz.equals(IdeaPhotoInfo.class)) {
            return IdeaPhotoInfoRealmProxy.getTableName();
        } else if (clazz.equals(TripReport.class)) {
            return TripReportRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailReviewCollection.class)) {
            return IdeaDetailReviewCollectionRealmProxy.getTableName();
        } else if (clazz.equals(PaymentInstrument.class)) {
            return PaymentInstrumentRealmProxy.getTableName();
        } else if (clazz.equals(RealmLongArray.class)) {
            return RealmLongArrayRealmProxy.getTableName();
        } else if (clazz.equals(SubscriptionProfile.class)) {
            return SubscriptionProfileRealmProxy.getTableName();
        } else if (clazz.equals(CachedImageUrl.class)) {
            return CachedImageUrlRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailAttributeRow.class)) {
            return IdeaDetailAttributeRowRealmProxy.getTableName();
        } else if (clazz.equals(TripEvent.class)) {
            return TripEventRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailRating.class)) {
            return IdeaDetailRatingRealmProxy.getTableName();
        } else if (clazz.equals(TripEventTripIdea.class)) {
            return TripEventTripIdeaRealmProxy.getTableName();
        } else if (clazz.equals(AgentDisplayProfile.class)) {
            return AgentDisplayProfileRealmProxy.getTableName();
        } else if (clazz.equals(TripDay.class)) {
            return TripDayRealmProxy.getTableName();
        } else if (clazz.equals(Mention.class)) {
            return MentionRealmProxy.getTableName();
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetail.class)) {
            return IdeaDetailRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailHours.class)) {
            return IdeaDetailHoursRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailReview.class)) {
            return IdeaDetailReviewRealmProxy.getTableName();
        } else if (clazz.equals(IdeaDetailPrice.class)) {
            return IdeaDetailPriceRealmProxy.getTableName();
        } else if (clazz.equals(TripEventImage.class)) {
            return TripEventImageRealmProxy.getTableName();
        } else if (clazz.equals(RealmStringArray.class)) {
            return RealmStringArrayRealmProxy.getTableName();
        } else {
            // An unmatched class gets the same exception as in the other dispatch methods, so
            // callers see one failure type for a class with no proxy.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a new proxy object for the requested model class, passing it the given ColumnInfo.
     * The column data comes from the caller; this method only picks which proxy constructor
     * receives it.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo backing) {
        checkClass(clazz);
        if (clazz.equals(TripIdea.class)) {
            // Each proxy is a subclass of its model class, so clazz.cast succeeds and gives the
            // caller a value of type E without an unchecked cast. For example, asking for
            // TripIdea.class returns a TripIdeaRealmProxy typed as TripIdea.
            return clazz.cast(new TripIdeaRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailAttribution.class)) {
            return clazz.cast(new IdeaDetailAttributionRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailMenu.class)) {
            return clazz.cast(new IdeaDetailMenuRealmProxy(backing));
        } else if (clazz.equals(ActivityFeedEvent.class)) {
            return clazz.cast(new ActivityFeedEventRealmProxy(backing));
        } else if (clazz.equals(Authentication.class)) {
            return clazz.cast(new AuthenticationRealmProxy(backing));
        } else if (clazz.equals(RealmIntArray.class)) {
            return clazz.cast(new RealmIntArrayRealmProxy(backing));
        } else if (clazz.equals(TripUser.class)) {
            return clazz.cast(new TripUserRealmProxy(backing));
        } else if (clazz.equals(PhotoWithAttribution.class)) {
            return clazz.cast(new PhotoWithAttributionRealmProxy(backing));
        } else if (clazz.equals(Trip.class)) {
            return clazz.cast(new TripRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailBookableInfo.class)) {
            return clazz.cast(new IdeaDetailBookableInfoRealmProxy(backing));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(new CommentRealmProxy(backing));
        } else if (clazz.equals(IdeaPhotoInfo.class)) {
            return clazz.cast(new IdeaPhotoInfoRealmProxy(backing));
        } else if (clazz.equals(TripReport.class)) {
            return clazz.cast(new TripReportRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailReviewCollection.class)) {
            return clazz.cast(new IdeaDetailReviewCollectionRealmProxy(backing));
        } else if (clazz.equals(PaymentInstrument.class)) {
            return clazz.cast(new PaymentInstrumentRealmProxy(backing));
        } else if (clazz.equals(RealmLongArray.class)) {
            return clazz.cast(new RealmLongArrayRealmProxy(backing));
        } else if (clazz.equals(SubscriptionProfile.class)) {
            return clazz.cast(new SubscriptionProfileRealmProxy(backing));
        } else if (clazz.equals(CachedImageUrl.class)) {
            return clazz.cast(new CachedImageUrlRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailAttributeRow.class)) {
            return clazz.cast(new IdeaDetailAttributeRowRealmProxy(backing));
        } else if (clazz.equals(TripEvent.class)) {
            return clazz.cast(new TripEventRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailRating.class)) {
            return clazz.cast(new IdeaDetailRatingRealmProxy(backing));
        } else if (clazz.equals(TripEventTripIdea.class)) {
            return clazz.cast(new TripEventTripIdeaRealmProxy(backing));
        } else if (clazz.equals(AgentDisplayProfile.class)) {
            return clazz.cast(new AgentDisplayProfileRealmProxy(backing));
        } else if (clazz.equals(TripDay.class)) {
            return clazz.cast(new TripDayRealmProxy(backing));
        } else if (clazz.equals(Mention.class)) {
            return clazz.cast(new MentionRealmProxy(backing));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(new UserRealmProxy(backing));
        } else if (clazz.equals(IdeaDetail.class)) {
            return clazz.cast(new IdeaDetailRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailHours.class)) {
            return clazz.cast(new IdeaDetailHoursRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailReview.class)) {
            return clazz.cast(new IdeaDetailReviewRealmProxy(backing));
        } else if (clazz.equals(IdeaDetailPrice.class)) {
            return clazz.cast(new IdeaDetailPriceRealmProxy(backing));
        } else if (clazz.equals(TripEventImage.class)) {
            return clazz.cast(new TripEventImageRealmProxy(backing));
        } else if (clazz.equals(RealmStringArray.class)) {
            return clazz.cast(new RealmStringArrayRealmProxy(backing));
        } else {
            // Reached only for a class outside the 32 branches, after checkClass has let it
            // through; no proxy is constructed in that case.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the shared unmodifiable view built in the static block, the same object on every
     * call. No copy is made, so repeated calls cost nothing.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    /**
     * Copies a model object into the given Realm, or updates an existing one, by passing it to its
     * proxy's static copyOrUpdate together with the update flag and the cache map. The cache is
     * handed over unchanged and is owned by the caller. Unlike the other dispatch methods, this
     * one does not call checkClass first. A null obj fails with a NullPointerException on
     * obj.getClass(), because instanceof is false for null.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy instance is a subclass of its model class.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        // For a plain TripIdea, clazz is TripIdea. For a TripIdeaRealmProxy instance,
        // getSuperclass goes one level up to TripIdea. Both cases land on the same branch, so
        // objects that are already managed and unmanaged ones are dispatched alike.
        if (clazz.equals(TripIdea.class)) {
            // The cast to the model type lets the proxy method be called with the right parameter
            // type. clazz.cast checks the returned object against the resolved model class. The
            // outer (E) cast is unchecked, so the result's type relies on clazz having been
            // derived from obj itself.
            return (E) clazz.cast(TripIdeaRealmProxy.copyOrUpdate(realm, (TripIdea) obj, update, cache));
        } else if (clazz.equals(IdeaDetailAttribution.class)) {
            return (E) clazz.cast(IdeaDetailAttributionRealmProxy.copyOrUpdate(realm, (IdeaDetailAttribution) obj, update, cache));
        } else if (clazz.equals(IdeaDetailMenu.class)) {
            return (E) clazz.cast(IdeaDetailMenuRealmProxy.copyOrUpdate(realm, (IdeaDetailMenu) obj, update, cache));
        } else if (clazz.equals(ActivityFeedEvent.class)) {
            return (E) clazz.cast(ActivityFeedEventRealmProxy.copyOrUpdate(realm, (ActivityFeedEvent) obj, update, cache));
        } else if (clazz.equals(Authentication.class)) {
            return (E) clazz.cast(AuthenticationRealmProxy.copyOrUpdate(realm, (Authentication) obj, update, cache));
        } else if (clazz.equals(RealmIntArray.class)) {
            return (E) clazz.cast(RealmIntArrayRealmProxy.copyOrUpdate(realm, (RealmIntArray) obj, update, cache));
        } else if (clazz.equals(TripUser.class)) {
            return (E) clazz.cast(TripUserRealmProxy.copyOrUpdate(realm, (TripUser) obj, update, cache));
        } else if (clazz.equals(PhotoWithAttribution.class)) {
            return (E) clazz.cast(PhotoWithAttributionRealmProxy.copyOrUpdate(realm, (PhotoWithAttribution) obj, update, cache));
        } else if (clazz.equals(Trip.class)) {
            return (E) clazz.cast(TripRealmProxy.copyOrUpdate(realm, (Trip) obj, update, cache));
        } else if (clazz.equals(IdeaDetailBookableInfo.class)) {
            return (E) clazz.cast(IdeaDetailBookableInfoRealmProxy.copyOrUpdate(realm, (IdeaDetailBookableInfo) obj, update, cache));
        } else if (clazz.equals(Comment.class)) {
            return (E) clazz.cast(CommentRealmProxy.copyOrUpdate(realm, (Comment) obj, update, cache));
        } else if (clazz.equals(IdeaPhotoInfo.class)) {
            return (E) clazz.cast(IdeaPhotoInfoRealmProxy.copyOrUpdate(realm, (IdeaPhotoInfo) obj, update, cache));
        } else if (clazz.equals(TripReport.class)) {
            return (E) clazz.cast(TripReportRealmProxy.copyOrUpdate(realm, (TripReport) obj, update, cache));
        } else if (clazz.equals(IdeaDetailReviewCollection.class)) {
            return (E) clazz.cast(IdeaDetailReviewCollectionRealmProxy.copyOrUpdate(realm, (IdeaDetailReviewCollection) obj, update, cache));
        } else if (clazz.equals(PaymentInstrument.class)) {
            return (E) clazz.cast(PaymentInstrumentRealmProxy.copyOrUpdate(realm, (PaymentInstrument) obj, update, cache));
        } else if (clazz.equals(RealmLongArray.class)) {
            return (E) clazz.cast(RealmLongArrayRealmProxy.copyOrUpdate(realm, (RealmLongArray) obj, update, cache));
        } else if (clazz.equals(SubscriptionProfile.class)) {
            return (E) clazz.cast(SubscriptionProfileRealmProxy.copyOrUpdate(realm, (SubscriptionProfile) obj, update, cache));
        } else if (clazz.equals(CachedImageUrl.class)) {
            return (E) clazz.cast(CachedImageUrlRealmProxy.copyOrUpdate(realm, (CachedImageUrl) obj, update, cache));
        } else if (clazz.equals(IdeaDetailAttributeRow.class)) {
            return (E) clazz.cast(IdeaDetailAttributeRowRealmProxy.copyOrUpdate(realm, (IdeaDetailAttributeRow) obj, update, cache));
        } else if (clazz.equals(TripEvent.class)) {
            return (E) clazz.cast(TripEventRealmProxy.copyOrUpdate(realm, (TripEvent) obj, update, cache));
        } else if (clazz.equals(IdeaDetailRating.class)) {
            return (E) clazz.cast(IdeaDetailRatingRealmProxy.copyOrUpdate(realm, (IdeaDetailRating) obj, update, cache));
        } else if (clazz.equals(TripEventTripIdea.class)) {
            return (E) clazz.cast(TripEventTripIdeaRealmProxy.copyOrUpdate(realm, (TripEventTripIdea) obj, update, cache));
        } else if (clazz.equals(AgentDisplayProfile.class)) {
            return (E) clazz.cast(AgentDisplayProfileRealmProxy.copyOrUpdate(realm, (AgentDisplayProfile) obj, update, cache));
        } else if (clazz.equals(TripDay.class)) {
            return (E) clazz.cast(TripDayRealmProxy.copyOrUpdate(realm, (TripDay) obj, update, cache));
        } else if (clazz.equals(Mention.class)) {
            return (E) clazz.cast(MentionRealmProxy.copyOrUpdate(realm, (Mention) obj, update, cache));
        } else if (clazz.equals(User.class)) {
            return (E) clazz.cast(UserRealmProxy.copyOrUpdate(realm, (User) obj, update, cache));
        } else if (clazz.equals(IdeaDetail.class)) {
            return (E) clazz.cast(IdeaDetailRealmProxy.copyOrUpdate(realm, (IdeaDetail) obj, update, cache));
        } else if (clazz.equals(IdeaDetailHours.class)) {
            return (E) clazz.cast(IdeaDetailHoursRealmProxy.copyOrUpdate(realm, (IdeaDetailHours) obj, update, cache));
        } else if (clazz.equals(IdeaDetailReview.class)) {
            return (E) clazz.cast(IdeaDetailReviewRealmProxy.copyOrUpdate(realm, (IdeaDetailReview) obj, update, cache));
        } else if (clazz.equals(IdeaDetailPrice.class)) {
            return (E) clazz.cast(IdeaDetailPriceRealmProxy.copyOrUpdate(realm, (IdeaDetailPrice) obj, update, cache));
        } else if (clazz.equals(TripEventImage.class)) {
            return (E) clazz.cast(TripEventImageRealmProxy.copyOrUpdate(realm, (TripEventImage) obj, update, cache));
        } else if (clazz.equals(RealmStringArray.class)) {
            return (E) clazz.cast(RealmStringArrayRealmProxy.copyOrUpdate(realm, (RealmStringArray) obj, update, cache));
        } else {
            // clazz here is the class derived from obj, which is typed as Class<?>, so it is cast
            // to the model bound before it is handed to getMissingProxyClassException. The cast is
            // unchecked and does not verify the bound at run time.
            throw getMissingProxyClassException((Class<? extends RealmModel>) clazz);
        }
    }

    /**
     * Always returns the constant true; nothing in this class changes the answer.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
