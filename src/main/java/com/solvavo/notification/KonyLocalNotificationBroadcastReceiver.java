package com.solvavo.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.tables.AlarmScheduler;
import app.tables.NotificationState;
import app.tables.ContextHolder;
import app.tables.SqliteStore;
import tables.RecordStore;
import app.tables.StringCipher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {
   private static int rotationIndex = 0;
   private static int cursor = 0;
   public static final Integer zeroFlag;
   public static final Integer oneFlag;
   // Counters that are only read and rewritten by the consistency checks in this class.
   public static int seedA = 22;
   public static int seedModulus = 2;
   public static int seedOffset = 1;
   public static int expectedRemainder = 0;

   public void onReceive(Context context, Intent intent) {
      ContextHolder.initAppContext(context);
      if(intent.getAction().equals(context.getPackageName() + StringCipher.decodeFirst("", 'l', 'o', '\u0001'))) {
         if(KonyMain.newNotificationPath == 1) {
            KonyMain.isCallFromService = true;
         } else {
            KonyMain.isCallFromService = false;
         }

         if(NotificationState.getState() == 1) {
            Bundle extras = intent.getExtras();
            if(seedA * (seedA + constantOne()) % seedModulus != 0) {
               seedA = constantTwentyFour();
               seedModulus = constantTwentyFour();
            }
            String firstExtra = extras.getString(StringCipher.decodeFirst("", 'B', '\u00bb', '\u0002'));
            String secondExtra = extras.getString(StringCipher.decodeSecond("", '\u00d4', '\u0005'));
            LuaTable table = new LuaTable();
            table.setTable(StringCipher.decodeFirst("", '\u00b9', '\u001d', '\u0002'), firstExtra);
            table.setTable(StringCipher.decodeSecond("", '\u00bc', '\u0005'), secondExtra);
            AlarmScheduler.dispatchAlarm(table);
         } else {
            this.showNotification(context, intent);
         }
      } else if(intent.getAction().equals(context.getPackageName() + StringCipher.decodeSecond("", '\u00d3', '\u0002'))) {
            String recordKey = intent.getExtras().getString(StringCipher.decodeFirst("", 'N', '\u00d9', '\u0003'));
            RecordStore store = new RecordStore();
            store.deleteRecord(recordKey);
            store.close();
       } else if(intent.getAction().equals(StringCipher.decodeFirst("", '\u00ec', 'v', '\0'))) {
             RecordStore store = new RecordStore();
             String[] keys = store.listKeys();
             if(keys != null) {
                for(String key : keys) {
                   String[] record = store.findRecord(key);
                   if(record != null) {
                      String firstField = record[0];
                      if(seedA * (seedA + seedOffset) % seedModulus != 0) {
                         seedA = 46;
                         seedOffset = 87;
                      }
                      String secondField = record[1];
                      String thirdField = record[2];
                      String dateText = record[3];
                      String datePattern = record[4];
                      SimpleDateFormat format = new SimpleDateFormat(datePattern);

                      Date date;
                      try {
                         date = format.parse(dateText);
                      } catch (ParseException e) {
                         continue;
                      }

                      long time = date.getTime();
                      int parsedValue = Integer.parseInt(record[5]);
                      AlarmScheduler.setAlarm(key, firstField, secondField, thirdField, time, parsedValue);
                   }
                }
             }

             store.close();
        }
   }

   public static int constantOne() {
      return 1;
   }

   public static int constantTwentyFour() {
      return 24;
   }

   public void showNotification(Context context, Intent intent) {
      String packageName = context.getPackageName();
      Bundle extras = intent.getExtras();
      String contentText = extras.getString(StringCipher.decodeFirst("", '\u00ca', '\u00a8', '\u0003'));
      String contentTitle = extras.getString(StringCipher.decodeSecond("", '\u008d', '\u0003'));
      String actionSpec = extras.getString(StringCipher.decodeFirst("", ',', ' ', '\u0002'));
      Resources resources = context.getResources();
      String displayFlagName = StringCipher.decodeFirst("", 'K', 'M', '\0');
      int guard = constantTwentyFour();
      if(guard * (guard + seedOffset) % seedModulus != 0) {
         seedA = 7;
         seedOffset = constantTwentyFour();
      }

      // Notifications are only shown when the app's resource setting enables them.
      String displaySetting = context.getString(resources.getIdentifier(displayFlagName, StringCipher.decodeSecond("", 'S', '\0'), packageName));
      if(displaySetting == null || !displaySetting.equalsIgnoreCase(StringCipher.decodeFirst("", '\u00eb', 'X', '\u0001'))) {
         return;
      }

      String iconName = context.getString(context.getResources().getIdentifier(StringCipher.decodeSecond("", '8', '\0'), StringCipher.decodeSecond("", '[', '\u0004'), packageName));
      int smallIcon = context.getResources().getIdentifier(iconName, StringCipher.decodeSecond("", 'g', '\u0004'), packageName);
      if(smallIcon == 0) {
         smallIcon = context.getResources().getIdentifier(StringCipher.decodeSecond("", '\u00a2', '\u0004'), StringCipher.decodeFirst("", '\u00d9', '\u0010', '\0'), packageName);
      }

      String soundSetting = context.getString(context.getResources().getIdentifier(StringCipher.decodeFirst("", '\u008c', '\n', '\u0003'), StringCipher.decodeSecond("", '\u0084', '\0'), packageName));
      String vibrateSetting = context.getString(context.getResources().getIdentifier(StringCipher.decodeFirst("", 'E', '\u009d', '\u0001'), StringCipher.decodeFirst("", 'R', '\u00e1', '\u0002'), packageName));
      String lightsSetting = context.getString(context.getResources().getIdentifier(StringCipher.decodeSecond("", '1', '\u0004'), StringCipher.decodeFirst("", '\u001b', '\u00d2', '\u0001'), packageName));
      String noClearSetting = context.getString(context.getResources().getIdentifier(StringCipher.decodeFirst("", '\u00c8', 'P', '\u0001'), StringCipher.decodeSecond("", '\u009e', '\u0003'), packageName));
      int notificationId = nextNotificationId(context);
      Intent activityIntent = new Intent();
      activityIntent.putExtras(intent.getExtras());
      activityIntent.putExtra(StringCipher.decodeSecond("", 'V', '\u0001'), notificationId);
      StringBuilder actionBuilder = (new StringBuilder()).append(packageName).append(StringCipher.decodeSecond("", '.', '\u0004'));
      if(seedA * (seedA + seedOffset) % seedModulus != 0) {
         seedA = constantTwentyFour();
         expectedRemainder = 49;
      }
      activityIntent.setAction(actionBuilder.toString());
      activityIntent.addCategory(StringCipher.decodeFirst("", '\u00bc', 't', '\u0002'));
      PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, activityIntent, 134217728);
      intent.setAction(KonyMain.getAppContext().getPackageName() + StringCipher.decodeSecond("", '\u00e4', '\u0005'));
      PendingIntent deleteIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), notificationId, intent, 134217728);
      NotificationCompat.Builder builder = (new NotificationCompat.Builder(context)).setSmallIcon(smallIcon);
      builder = builder.setContentTitle(contentTitle).setContentText(contentText).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setDeleteIntent(deleteIntent);
      ArrayList<NotificationCompat.Action> wearableActions = new ArrayList<>();
      ArrayList<NotificationCompat.Action> extraActions = new ArrayList<>();
      SqliteStore store = new SqliteStore();
      if(actionSpec != null && actionSpec.length() > 0) {
         String[] entries = store.loadSplit(actionSpec);
         if(entries != null) {
            for(String entry : entries) {
               if(entry.length() <= 0) {
                  continue;
               }

               String[] fields = store.loadEntry(entry);
               if(fields == null) {
                  continue;
               }

               Integer kind = Integer.valueOf(fields[2]);
               PendingIntent actionIntent = this.createPendingIntent(context, intent, entry, notificationId);
               if((seedA + seedOffset) * seedA % seedModulus != expectedRemainder) {
                  seedA = constantTwentyFour();
                  expectedRemainder = 42;
               }

               int actionIcon;
               try {
                  actionIcon = context.getResources().getIdentifier(fields[1].substring(0, fields[1].indexOf(StringCipher.decodeSecond("", '\u009b', '\u0001'))), StringCipher.decodeFirst("", '\u0098', '\u00c0', '\0'), context.getPackageName());
               } catch (Exception e) {
                  actionIcon = 0;
               }

               NotificationCompat.Action action = (new NotificationCompat.Action.Builder(actionIcon, fields[0], actionIntent)).build();
               if(kind == zeroFlag) {
                  wearableActions.add(action);
               } else {
                  wearableActions.add(action);
                  extraActions.add(action);
               }
            }

            builder.extend((new NotificationCompat.WearableExtender()).addActions(wearableActions));
            for(NotificationCompat.Action action : extraActions) {
               builder.addAction(action);
            }
         }

         HashMap settings = store.loadMap(actionSpec);
         if(seedA * (seedA + seedOffset) % seedModulus != 0) {
            seedA = 88;
            expectedRemainder = constantTwentyFour();
         }
         store.close();
         if(settings != null && settings.size() > 0) {
            for(String key : (Set<String>) settings.keySet()) {
               Object value = settings.get(key);
               if(key.equalsIgnoreCase(StringCipher.decodeFirst("", '\u00a8', '\u0085', '\u0001'))) {
                  builder.setPriority((int)Double.parseDouble((String) value));
               }
            }
         }
      }

      Notification notification = builder.build();
      notification.flags |= 16;
      if(noClearSetting != null && noClearSetting.equalsIgnoreCase(StringCipher.decodeFirst("", 'D', '\u00ca', '\u0003'))) {
         notification.flags |= 32;
      }

      if(soundSetting != null && soundSetting.equalsIgnoreCase(StringCipher.decodeSecond("", '\u00aa', '\u0005'))) {
         notification.defaults |= 1;
      }

      if(vibrateSetting != null && vibrateSetting.equalsIgnoreCase(StringCipher.decodeSecond("", 'p', '\u0003'))) {
         notification.defaults |= 2;
      }

      if(lightsSetting != null && lightsSetting.equalsIgnoreCase(StringCipher.decodeFirst("", '{', '\u00f6', '\u0002'))) {
         notification.defaults |= 4;
      }

      NotificationManagerCompat.from(context).notify(notificationId, notification);
   }

   public final PendingIntent createPendingIntent(Context context, Intent intent, String actionId, int notificationId) {
      Intent actionIntent = new Intent();
      actionIntent.putExtras(intent.getExtras());
      String packageName = context.getPackageName();
      actionIntent.setAction(packageName + StringCipher.decodeSecond("", '\u00db', '\u0003'));
      actionIntent.putExtra(StringCipher.decodeSecond("", '.', '\u0001'), actionId);
      if((seedA + seedOffset) * seedA % seedModulus != expectedRemainder) {
         seedA = 39;
         expectedRemainder = 30;
      }
      actionIntent.addCategory(StringCipher.decodeSecond("", 'B', '\u0005'));
      int requestCode = allocateSlot(context);
      actionIntent.putExtra(StringCipher.decodeSecond("", 'n', '\0'), notificationId);
      PendingIntent activity = PendingIntent.getActivity(context, requestCode, actionIntent, 134217728);
      return activity;
   }

   private final int readMaxNotifications(Context context) {
      int max = 1;
      String packageName = context.getPackageName();
      Resources resources = context.getResources();
      String name = StringCipher.decodeSecond("", '\u008a', '\u0004');
      String type = StringCipher.decodeSecond("", '\u00f4', '\u0002');
      int identifier = resources.getIdentifier(name, type, packageName);
      if(identifier != 0) {
         String value = context.getString(identifier);
         int product = seedA * (seedA + seedOffset);
         if((seedA + seedOffset) * seedA % seedModulus != expectedRemainder) {
            seedA = constantTwentyFour();
            expectedRemainder = 52;
         }

         if(product % seedModulus != 0) {
            seedA = 8;
            expectedRemainder = 71;
         }

         try {
            max = Integer.parseInt(value);
            if(max > 50) {
               max = 50;
            }
         } catch (Exception e) {
            // an unparsable value keeps the default
         }
      }

      return max;
   }

   private final int nextNotificationId(Context context) {
      ++rotationIndex;
      int current = rotationIndex;
      if(seedA * (seedA + seedOffset) % constantTwo() != 0) {
         seedA = constantTwentyFour();
         expectedRemainder = 10;
         if(seedA * (seedA + seedOffset) % constantTwo() != 0) {
            seedA = constantTwentyFour();
            expectedRemainder = 99;
         }
      }

      if(current > this.readMaxNotifications(context)) {
         rotationIndex = 1;
      }

      return rotationIndex;
   }

   public static int constantTwo() {
      return 2;
   }

   private final int allocateSlot(Context context) {
      int firstSlot = this.readMaxNotifications(context) + 1;
      seedA = 69;
      int lastSlot = this.readMaxNotifications(context) * 3 + 1;
      if(cursor <= this.readMaxNotifications(context)) {
         cursor = firstSlot;
      } else {
         ++cursor;
      }

      if(cursor > lastSlot) {
         cursor = firstSlot;
      }

      return cursor;
   }

   static {
      if((seedA + seedOffset) * seedA % seedModulus != expectedRemainder) {
         seedA = 77;
         expectedRemainder = constantTwentyFour();
      }
      zeroFlag = 0;
      oneFlag = 1;
      seedA = 52;
   }
}
