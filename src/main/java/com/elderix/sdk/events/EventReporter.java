/*
 * Turns SDK activity (app lifecycle, network and ad fetches, video views, ad requests, errors,
 * traffic) into JSON event payloads and writes them as strings into an EventStore for later
 * upload. Events that arrive before init are kept in pendingEvents; init creates the store and a
 * single-thread executor, then moves those events across. Each stored event or recorded ad request
 * schedules one delayed task on the Handler. That task first folds the per-placement ad request
 * batches into a single payload, then runs flushTask on the executor. flushTask loads the stored
 * params once and, unless paused, flushes the store, rescheduling itself in auto flush mode 1.
 */
package com.elderix.sdk.events;

import android.os.Handler;
import android.util.SparseIntArray;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.settings.SdkSettings;
import com.elderix.sdk.util.Logger;
import com.intowow.sdk.InternalRequestInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
   /**
    * Copied into every payload by newPayload; nothing shown here changes it from 32.
    */
   private int queueLimit = 32;
   private String appKey = null;
   private String deviceId = null;
   private String bundleName = null;
   private int sdkVersion = 0;
   /**
    * Keeps at most one delayed flush posted on the handler. scheduleFlush sets it and flushTask
    * clears it.
    */
   private boolean flushScheduled = false;
   /**
    * Stays false until init builds the store, so scheduleFlush does nothing before then.
    */
   private boolean enabled = false;
   /**
    * Delay before the posted flush runs. The config replaces the 60000 ms default, and a negative
    * value stops scheduleFlush from posting anything.
    */
   private long flushDelayMs = 60000L;
   /**
    * Video view events whose duration is below this are dropped. With the 3000 default, a 2500 ms
    * view is not sent and a 3000 ms view is.
    */
   private long minVideoDuration = 3000L;
   private EventStore eventStore = null;
   private ExecutorService executor = null;
   /**
    * Serialized events received while eventStore is still null; flushPending moves them into the
    * store.
    */
   private List<String> pendingEvents = null;
   private Handler handler = null;
   private SdkSettings settings = null;
   private boolean optedOut = false;
   private boolean paused = false;
   /**
    * Loaded from settings on the first non-paused flush and given to the store once; later flushes
    * reuse it.
    */
   private Map<String, String> storedParams = null;
   /**
    * One RequestBatch per placement name, emptied each time flushAdRequests runs.
    */
   private Map<String, EventReporter.RequestBatch> requestBatches = null;
   /**
    * Runs on the handler's thread. It stores the ad request payload before handing flushTask to
    * the executor, so that payload is already in the store when the upload begins.
    */
   private Runnable delayedFlushTask = new Runnable() {
      public void run() {
         try {
            EventReporter.this.flushAdRequests();
            EventReporter.this.executor.execute(EventReporter.this.flushTask);
         } catch (Exception e) {
            Logger.error(e);
         }

      }
   };
   private Runnable flushTask = new Runnable() {
      public void run() {
         // Holds the store's flush result. It stays false when paused or when flushing throws, so
         // no follow-up flush is scheduled in those cases.
         boolean enabled = false;

         try {
            // Cleared first, so events added while the store flushes can post a new delayed flush.
            EventReporter.this.flushScheduled = false;
            if (!EventReporter.this.paused) {
               if (EventReporter.this.storedParams == null) {
                  EventReporter.this.storedParams = EventReporter.this.settings.getStoredParams();
                  EventReporter.this.eventStore.setParams(EventReporter.this.storedParams);
               }

               enabled = EventReporter.this.eventStore.flush();
            }
         } catch (Exception e) {
            Logger.error(e);
         }

         try {
            // A reschedule happens only in auto flush mode 1 and when flush() returned true;
            // otherwise the next flush waits for new events or resume().
            if (EventReporter.this.settings.getAutoFlushMode() == 1 && enabled) {
               EventReporter.this.scheduleFlush();
            }
         } catch (Exception e) {
            Logger.error(e);
         }

      }
   };

   public EventReporter() {
      this.pendingEvents = new LinkedList<>();
      this.requestBatches = new HashMap<>();
   }

   /**
    * Settings-derived identity fields are refreshed on every call. The handler, delays, store and
    * executor are set only on the first call that has a non-null config; later calls leave them as
    * they are. The settings argument must not be null.
    */
   public void init(Handler handler, AppConfig config, File storeDir, SdkSettings settings, boolean optedOut) {
      this.settings = settings;
      this.appKey = this.settings.getAppKey();
      this.deviceId = this.settings.getDeviceId();
      this.bundleName = this.settings.getBundleName();
      this.sdkVersion = this.settings.getSdkVersion();
      this.optedOut = optedOut;
      if (this.eventStore == null && config != null) {
         this.handler = handler;
         this.flushDelayMs = config.getFlushDelay();
         this.minVideoDuration = config.getMinVideoDuration();
         this.eventStore = new EventStore(storeDir, config.getStoreLimit());
         this.executor = Executors.newSingleThreadExecutor();
         this.enabled = true;
         // Runs after enabled is set, so the scheduleFlush inside it can actually post the delayed
         // task.
         this.flushPending();
      }

   }

   /**
    * A payload whose toJson returns null is dropped silently.
    */
   private void submit(EventPayload payload) {
      JSONObject json = payload.toJson();
      if (json != null) {
         this.enqueue(json.toString());
      }

   }

   /**
    * Synchronized with flushPending, so an event cannot be added to pendingEvents while that list
    * is being drained. Null events and all events while optedOut is set are ignored.
    */
   private synchronized void enqueue(String event) {
      if (event != null) {
         if (!this.optedOut) {
            // events arriving before init are kept until the store exists
            if (this.eventStore == null) {
               this.pendingEvents.add(event);
            } else {
               try {
                  this.eventStore.add(event);
                  // If add throws, the error is only logged and that event is not kept anywhere
                  // else.
                  this.scheduleFlush();
               } catch (Exception e) {
                  Logger.error(e);
               }

            }
         }
      }
   }

   /**
    * Each pending event is added on its own, so one failing add does not block the rest. A single
    * scheduleFlush covers the whole batch, and the list is cleared afterwards.
    */
   private synchronized void flushPending() {
      if (this.pendingEvents.size() != 0) {
         Iterator<String> iterator = this.pendingEvents.iterator();

         while(iterator.hasNext()) {
            String event = iterator.next();

            try {
               this.eventStore.add(event);
            } catch (Exception e) {
               Logger.error(e);
            }
         }

         this.scheduleFlush();
         this.pendingEvents.clear();
      }
   }

   /**
    * Builds the header shared by every event from the settings as they are at this moment. The
    * advertising id is filled in only when hasAdvertisingId is true and is null otherwise.
    */
   private EventPayload newPayload(RequestType type, RequestCategory category) {
      return new EventPayload(this.appKey, this.queueLimit, RequestType.nameOf(type), this.settings.getSessionId(), this.settings.getUserId(), category, this.deviceId, this.settings.getOsName(), this.settings.getLocale(), this.bundleName, this.sdkVersion, this.settings.hasAdvertisingId(), this.settings.hasAdvertisingId()?this.settings.getAdvertisingId():null, this.settings.getNetworkType(), this.settings.getTimeZone(), this.settings.getCountry(), this.settings.getCarrierName(), this.settings.getConnectionInfo());
   }

   /**
    * A payload with the BACKGROUND_FETCH type in the APP category, carrying battery status,
    * battery level and remaining space.
    */
   public void sendBatteryStatus(String batteryStatus, int batteryLevel, int remainingSpace) {
      try {
         EventPayload payload = this.newPayload(RequestType.BACKGROUND_FETCH, RequestCategory.APP);
         payload.put(PayloadKey.BATTERY_STATUS, batteryStatus);
         payload.put(PayloadKey.BATTERY_LEVEL, batteryLevel);
         payload.put(PayloadKey.REMAINING_SPACE, remainingSpace);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * Apart from the REGISTER type, this is the same as sendUpgrade. A deviceLevel of -1 leaves the
    * DEVICE_LEVEL key out.
    */
   public void sendRegister(String osVersion, String deviceModel, String manufacturer, String appVersion, int sdkVersion, int deviceLevel, String carrier) {
      try {
         EventPayload payload = this.newPayload(RequestType.REGISTER, RequestCategory.APP).put(PayloadKey.OS_VERSION, osVersion).put(PayloadKey.DEVICE_MODEL, deviceModel).put(PayloadKey.MANUFACTURER, manufacturer).put(PayloadKey.APP_VERSION, appVersion).put(PayloadKey.SDK_VERSION, sdkVersion).put(PayloadKey.CARRIER, carrier);
         if (deviceLevel != -1) {
            payload.put(PayloadKey.DEVICE_LEVEL, deviceLevel);
         }

         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * Apart from the UPGRADE type, this is the same as sendRegister, including the -1 rule for
    * deviceLevel.
    */
   public void sendUpgrade(String osVersion, String deviceModel, String manufacturer, String appVersion, int sdkVersion, int deviceLevel, String carrier) {
      try {
         EventPayload payload = this.newPayload(RequestType.UPGRADE, RequestCategory.APP).put(PayloadKey.OS_VERSION, osVersion).put(PayloadKey.DEVICE_MODEL, deviceModel).put(PayloadKey.MANUFACTURER, manufacturer).put(PayloadKey.APP_VERSION, appVersion).put(PayloadKey.SDK_VERSION, sdkVersion).put(PayloadKey.CARRIER, carrier);
         if (deviceLevel != -1) {
            payload.put(PayloadKey.DEVICE_LEVEL, deviceLevel);
         }

         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A deviceLevel of -1 omits DEVICE_LEVEL. The no-retargeting flag is read from settings at call
    * time.
    */
   public void sendOpen(int deviceLevel) {
      try {
         EventPayload payload = this.newPayload(RequestType.OPEN, RequestCategory.APP);
         if (deviceLevel != -1) {
            payload.put(PayloadKey.DEVICE_LEVEL, deviceLevel);
         }

         payload.put(PayloadKey.NO_RETARGETING, this.settings.isNoRetargeting());
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A CLOSE event carrying the caller's duration value unchanged.
    */
   public void sendClose(int duration) {
      try {
         EventPayload payload = this.newPayload(RequestType.CLOSE, RequestCategory.APP);
         payload.put(PayloadKey.DURATION, duration);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * The caller chooses the type. The data keys are merged through putAll after the common header
    * has been built.
    */
   public void sendNetworkEvent(RequestType type, JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(type, RequestCategory.NETWORK);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * Same as sendNetworkEvent except that the category is AD.
    */
   public void sendAdEvent(RequestType type, JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(type, RequestCategory.AD);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A FETCH event in the NETWORK category built from the caller's data.
    */
   public void sendFetchNetwork(JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(RequestType.FETCH, RequestCategory.NETWORK);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A FETCH event in the AD category built from the caller's data.
    */
   public void sendFetchAd(JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(RequestType.FETCH, RequestCategory.AD);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A REMOVE event in the AD category built from explicit fields instead of a JSONObject.
    */
   public void sendAdRemoved(int itemId, int impressions, long totalFileSize, String creativeId, int adVersion) {
      try {
         EventPayload payload = this.newPayload(RequestType.REMOVE, RequestCategory.AD);
         payload.put(PayloadKey.ITEM_ID, itemId);
         payload.put(PayloadKey.IMPRESSIONS, impressions);
         payload.put(PayloadKey.TOTAL_FILE_SIZE, totalFileSize);
         payload.put(PayloadKey.CREATIVE_ID, creativeId);
         payload.put(PayloadKey.AD_VERSION, adVersion);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A REMOVE event in the NETWORK category built from the caller's data.
    */
   public void sendRemoveNetwork(JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(RequestType.REMOVE, RequestCategory.NETWORK);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * optInt returns 0 when the duration key is missing or not numeric, so such data is dropped
    * whenever minVideoDuration is positive.
    */
   public void sendVideoViewNetwork(JSONObject data) {
      int duration = data.optInt(PayloadKey.keyOf(PayloadKey.DURATION));
      if (duration >= this.minVideoDuration) {
         try {
            if (false) {
               throw (JSONException) null;
            }
            EventPayload payload = this.newPayload(RequestType.VIDEO_VIEW, RequestCategory.NETWORK);
            payload.putAll(data);
            this.submit(payload);
         } catch (JSONException e) {
            Logger.error(e);
         }
      }

   }

   /**
    * Same duration filter as sendVideoViewNetwork, but the event goes in the AD category.
    */
   public void sendVideoViewAd(JSONObject data) {
      int duration = data.optInt(PayloadKey.keyOf(PayloadKey.DURATION));
      if (duration >= this.minVideoDuration) {
         try {
            if (false) {
               throw (JSONException) null;
            }
            EventPayload payload = this.newPayload(RequestType.VIDEO_VIEW, RequestCategory.AD);
            payload.putAll(data);
            this.submit(payload);
         } catch (JSONException e) {
            Logger.error(e);
         }
      }

   }

   /**
    * Sends an AD_REQUEST event at once. recordAdRequest instead batches requests into the single
    * combined AD_REQUEST payload.
    */
   public void sendAdRequestNetwork(JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(RequestType.AD_REQUEST, RequestCategory.NETWORK);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * Synchronized with flushAdRequests, so a batch cannot be cleared while a request is being
    * added to it. The first request for a placement creates that placement's batch.
    */
   public synchronized void recordAdRequest(String placement, String request, int index, int result, long elapsedTime, int serialNo, String appSession, long requestToken, int seqNo, int adBreakType, long adBreakValue, InternalRequestInfo requestInfo) {
      EventReporter.RequestBatch batch = this.requestBatches.get(placement);
      if (batch == null) {
         this.requestBatches.put(placement, new EventReporter.RequestBatch());
         batch = this.requestBatches.get(placement);
      }

      // The batches collect until the delayed flush sends them in one payload.
      batch.add(index, request, result, elapsedTime, serialNo, appSession, requestToken, seqNo, adBreakType, adBreakValue, requestInfo);
      this.scheduleFlush();
   }

   public void sendAppRequest(String placement, long requestToken, String adBreaks, long contentTotalDuration, int code, InternalRequestInfo requestInfo) {
      try {
         // new JSONArray(adBreaks) throws JSONException on text that is not a JSON array. The
         // exception is logged and the event is not sent.
         EventPayload payload = this.newPayload(RequestType.APP_REQUEST, RequestCategory.ADREQ).put(PayloadKey.PLACEMENT, placement).put(PayloadKey.APP_REQ_TOKEN, requestToken).put(PayloadKey.AD_BREAKS, new JSONArray(adBreaks)).put(PayloadKey.CODE, code);
         // A contentTotalDuration of -1 or less leaves the key out of the payload.
         if (contentTotalDuration > -1L) {
            payload.put(PayloadKey.CONTENT_TOTAL_DURATION, contentTotalDuration);
         }

         this.attachAudienceTags(payload, requestInfo);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * Schedules a flush so that events stored while paused get uploaded.
    */
   public void resume() {
      this.paused = false;
      this.scheduleFlush();
   }

   /**
    * Does not cancel a delayed task that is already posted. When it runs, ad request batches are
    * still stored, but the store is not flushed until resume.
    */
   public void pause() {
      this.paused = true;
   }

   public void sendPreload(InternalRequestInfo requestInfo, int result) {
      try {
         EventPayload payload = this.newPayload(RequestType.PRELOAD, RequestCategory.ADREQ);
         payload.put(PayloadKey.PLACEMENT, requestInfo.getPlacement());
         payload.put(PayloadKey.COUNT, requestInfo.getPreloadCount());
         payload.put(PayloadKey.RESULTS, result);
         // The result value 19 is the case that adds both bundle id fields, the same rule
         // RequestBatch.getResults applies.
         if (result == 19) {
            payload.put(PayloadKey.BUNDLE_ID, this.settings.getBundleId());
            payload.put(PayloadKey.SETTING_BUNDLE_ID, this.settings.getSettingBundleId());
         }

         this.attachAudienceTags(payload, requestInfo);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   public void sendError(String reason, String message, List<String> stack) {
      try {
         // The stack lines become a JSON array, with one element per list entry.
         this.submit(this.newPayload(RequestType.ERROR, RequestCategory.APP).put(PayloadKey.ERROR_REASON, reason).put(PayloadKey.ERROR_MESSAGE, message).put(PayloadKey.ERROR_STACK, new JSONArray(stack)));
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * A TRAFFIC event in the APP category with the caller's data merged in.
    */
   public void sendTraffic(JSONObject data) {
      try {
         if (false) {
            throw (JSONException) null;
         }
         EventPayload payload = this.newPayload(RequestType.TRAFFIC, RequestCategory.APP);
         payload.putAll(data);
         this.submit(payload);
      } catch (JSONException e) {
         Logger.error(e);
      }

   }

   /**
    * Combines every placement's batch into one AD_REQUEST payload. For placements A and B,
    * requests becomes {"A":{...},"B":{...}} and results has matching keys. Any scalar field comes
    * from whichever batch the HashMap yields last, and that order is not defined.
    */
   private synchronized void flushAdRequests() {
      if (this.requestBatches.size() != 0) {
         try {
            JSONObject requests = new JSONObject();
            JSONObject results = new JSONObject();
            long requestToken = 0L;
            long elapsedTime = 0L;
            int serialNo = -1;
            String appSession = null;
            int seqNo = 0;
            int adBreakType = 0;
            long adBreakValue = 0L;
            long cuePointValue = -1L;
            InternalRequestInfo requestInfo = null;
            boolean needsBundleId = false;
            Iterator<String> iterator = this.requestBatches.keySet().iterator();

            // the shared fields carry the values of the last batch
            while(iterator.hasNext()) {
               String key = iterator.next();
               EventReporter.RequestBatch batch = this.requestBatches.get(key);
               requests.put(key, batch.getRequests());
               // getResults must run before isBundleIdNeeded is read below, because getResults is
               // what sets that flag.
               results.put(key, batch.getResults());
               elapsedTime = batch.getElapsedTime();
               serialNo = batch.getSerialNo();
               appSession = batch.getAppSession();
               requestToken = batch.getRequestToken();
               seqNo = batch.getSeqNo();
               adBreakType = batch.getAdBreakType();
               adBreakValue = batch.getAdBreakValue();
               cuePointValue = batch.getCuePointValue();
               requestInfo = batch.getRequestInfo();
               if(batch.isBundleIdNeeded()) {
                  needsBundleId = true;
               }
            }

            // Cleared inside this synchronized method, so requests recorded afterwards start new
            // batches for the next flush.
            this.requestBatches.clear();
            EventPayload payload = this.newPayload(RequestType.AD_REQUEST, RequestCategory.ADREQ).put(PayloadKey.REQUESTS, requests).put(PayloadKey.RESULTS, results).put(PayloadKey.ELAPSED_TIME, elapsedTime).put(PayloadKey.SERIAL_NO, serialNo).put(PayloadKey.APP_SESSION, appSession).put(PayloadKey.APP_REQ_TOKEN, requestToken).put(PayloadKey.SEQ_NO, seqNo).put(PayloadKey.AD_BREAK_TYPE, adBreakType);
            if(needsBundleId) {
               payload.put(PayloadKey.BUNDLE_ID, this.settings.getBundleId());
               payload.put(PayloadKey.SETTING_BUNDLE_ID, this.settings.getSettingBundleId());
            }

            // Values of -1 or less for the ad break value and the cue point are left out. A cue
            // point stays at -1 when no batch existed.
            if(adBreakValue > -1L) {
               payload.put(PayloadKey.AD_BREAK_VALUE, adBreakValue);
            }

            if(cuePointValue > -1L) {
               payload.put(PayloadKey.CUE_POINT_VALUE, cuePointValue);
            }

            // Tags come from the request info of the last batch iterated, not from every
            // placement.
            this.attachAudienceTags(payload, requestInfo);
            this.submit(payload);
         } catch (Exception e) {
            Logger.error(e);
         }

      }
   }

   /**
    * Posts only after init, only while no flush is pending, and only with a non-negative delay.
    * Every extra call before the task runs is ignored, so a burst of events triggers one flush.
    */
   private void scheduleFlush() {
      if (this.enabled && !this.flushScheduled && this.handler != null && this.delayedFlushTask != null && this.flushDelayMs >= 0L) {
         this.flushScheduled = true;
         this.handler.postDelayed(this.delayedFlushTask, this.flushDelayMs);
      }

   }

   /**
    * Adds nothing when requestInfo is null or its tag list is null or empty.
    */
   private void attachAudienceTags(EventPayload payload, InternalRequestInfo requestInfo) throws JSONException {
      if(requestInfo != null) {
         List tags = requestInfo.getTagList();
         if(tags != null && tags.size() > 0) {
            JSONArray tagArray = new JSONArray(tags);
            payload.put(PayloadKey.AUDIENCE_TAGS, tagArray);
         }
      }

   }

   /**
    * Gathers the ad requests recorded for one placement between flushes: request strings grouped
    * by index, and a count for each result code.
    */
   private class RequestBatch {
      /**
       * A TreeMap, so getRequests writes the indices in ascending order.
       */
      private Map<Integer, JSONArray> requestsByIndex = null;
      /**
       * Maps each result code to the number of requests that ended with it.
       */
      private SparseIntArray resultCounts = null;
      private long elapsedTime = 0L;
      private int serialNo = -1;
      private String appSession = null;
      private long requestToken = 0L;
      private int seqNo = 0;
      private int adBreakType = 0;
      private long adBreakValue = 0L;
      private long cuePointValue = -1L;
      private InternalRequestInfo requestInfo = null;
      private boolean needsBundleId = false;
      public RequestBatch() {
         this.requestsByIndex = new TreeMap<>();
         this.resultCounts = new SparseIntArray();
      }

      /**
       * requestInfo must not be null, because its cue point time is read. Every scalar field is
       * overwritten, so the batch reports the values of the latest request. For example, results
       * 0, 0 and 19 give counts {0:2, 19:1}, because SparseIntArray.get returns 0 for a missing
       * key.
       */
      public void add(int index, String request, int result, long elapsedTime, int serialNo, String appSession, long requestToken, int seqNo, int adBreakType, long adBreakValue, InternalRequestInfo requestInfo) {
         JSONArray requests = this.requestsByIndex.get(index);
         if(requests == null) {
            requests = new JSONArray();
            this.requestsByIndex.put(index, requests);
         }

         requests.put(request);
         this.elapsedTime = elapsedTime;
         this.serialNo = serialNo;
         this.appSession = appSession;
         this.requestToken = requestToken;
         this.seqNo = seqNo;
         this.adBreakType = adBreakType;
         this.adBreakValue = adBreakValue;
         this.cuePointValue = requestInfo.getCuePointTime();
         this.resultCounts.put(result, 1 + this.resultCounts.get(result));
         this.requestInfo = requestInfo;
      }

      /**
       * Builds an object keyed by the index as text. Requests r1 and r2 at index 0 and r3 at index
       * 2 give {"0":["r1","r2"],"2":["r3"]}. An empty batch or a JSON failure returns null.
       */
      public JSONObject getRequests() {
         if(this.requestsByIndex.size() > 0) {
            try {
               JSONObject json = new JSONObject();
               Iterator<Integer> iterator = this.requestsByIndex.keySet().iterator();

               while(iterator.hasNext()) {
                  Integer index = iterator.next();
                  json.put(String.valueOf(index), this.requestsByIndex.get(index));
               }

               return json;
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      }

      /**
       * Besides building the counts object, this sets needsBundleId when code 19 is present. Empty
       * counts or a JSON failure return null.
       */
      public JSONObject getResults() {
         if(this.resultCounts.size() > 0) {
            try {
               JSONObject json = new JSONObject();

               for(int position = 0; position < this.resultCounts.size(); ++position) {
                  int result = this.resultCounts.keyAt(position);
                  if(result == 19) {
                     this.needsBundleId = true;
                  }

                  json.put(String.valueOf(result), this.resultCounts.valueAt(position));
               }

               return json;
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      }

      public long getElapsedTime() {
         return this.elapsedTime;
      }

      public int getSerialNo() {
         return this.serialNo;
      }

      public String getAppSession() {
         return this.appSession;
      }

      public long getRequestToken() {
         return this.requestToken;
      }

      public int getSeqNo() {
         return this.seqNo;
      }

      public int getAdBreakType() {
         return this.adBreakType;
      }

      public long getAdBreakValue() {
         return this.adBreakValue;
      }

      public long getCuePointValue() {
         return this.cuePointValue;
      }

      public InternalRequestInfo getRequestInfo() {
         return this.requestInfo;
      }

      /**
       * Reports true only after getResults has seen code 19 in this batch.
       */
      public boolean isBundleIdNeeded() {
         return needsBundleId;
      }
   }
}
