/*
 * Tracks bundle downloads as tickets keyed by a random UUID, so each URL has at most one pending
 * download and callers can attach or detach a single listener across their own lifecycle.
 * downloadModule creates a Ticket and records it in two maps, one from URL to id and one from id
 * to ticket. It then registers one local broadcast receiver if none is registered yet and starts
 * the download service; repeated calls for the same URL return the existing id. The receiver
 * stores the broadcast status on the matching ticket and posts delivery on the handler, and a
 * listener added after the status has left downloading is served through the same path. Delivery
 * to a listener removes the ticket from both maps, so its id is unknown afterwards.
 */
package me.welretor.reactsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public enum ReactModuleDownloader {
        INST;

        /**
         * Maps a module URL to the id of its pending ticket; this is how a second request for the
         * same URL reuses the first download instead of starting another.
         */
        private Map<String, String> mModuleUrlToTicketIds = new HashMap<>();
        private Map<String, Ticket> mTicketIdToTicket = new HashMap<>();
        /**
         * Created with the Looper of the thread that first touches INST; results are posted
         * through it rather than called directly.
         */
        private Handler mHandler = new Handler();
        /**
         * Null until the first new download; it acts as a flag so the receiver is registered once,
         * using the context of that first call.
         */
        private IntentFilter mFilter;

        /**
         * Returns the ticket id for url and starts the service only when no ticket for that URL
         * exists yet. Throws on a null or empty url.
         */
        public String downloadModule(Context context, String url) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("Module url isn't valid");
            }

            String ticketId;
            if (mModuleUrlToTicketIds.containsKey(url)) {
                ticketId = mModuleUrlToTicketIds.get(url);
                Ticket ticket = mTicketIdToTicket.get(ticketId);
                ticketId = ticket.uuid;
            } else {
                Ticket ticket = new Ticket(url);
                mModuleUrlToTicketIds.put(url, ticket.uuid);
                mTicketIdToTicket.put(ticket.uuid, ticket);

                if (mFilter == null) {
                    mFilter = new IntentFilter(DDReactDownloadService.ACTION);
                    LocalBroadcastManager
                            .getInstance(context)
                            .registerReceiver(mReceiver, mFilter);
                }

                // The service is started after the ticket is stored in both maps, so a broadcast
                // for this url can find its ticket.
                context.startService(DDReactDownloadService.createServiceIntent(url, context));
                ticketId = ticket.uuid;
            }

            return ticketId;
        }

        /**
         * Throws for an id with no ticket, including one already delivered and removed. Replaces
         * any previous listener, and delivers at once if the ticket is no longer downloading.
         */
        public void addListener(ReactModuleDownloadListener listener, String ticketId) {
            Ticket ticket = mTicketIdToTicket.get(ticketId);
            if (ticket == null) {
                throw new IllegalArgumentException("Cannot add listener for unknown ticket");
            }

            addListenerToTicket(ticket, listener);
        }

        /**
         * Only detaches the listener: the ticket stays in both maps and keeps taking status
         * updates, which a later add will deliver.
         */
        public void removeListener(String ticketId) {
            Ticket ticket = mTicketIdToTicket.get(ticketId);
            if (ticket == null) {
                throw new IllegalArgumentException("Cannot listener for unknown ticket");
            }
            ticket.listener = null;
        }

        /**
         * Like addListener, but an unknown id, including null or one already delivered, is ignored
         * instead of throwing.
         */
        public void safelyAddListener(ReactModuleDownloadListener listener, String ticketId) {
            Ticket ticket = mTicketIdToTicket.get(ticketId);
            if (ticket != null) {
                addListenerToTicket(ticket, listener);

            }
        }

        /**
         * Runs later on the handler's thread and fires only if a listener is attached at that
         * moment. After firing it removes the ticket, so each ticket delivers at most once; with
         * no listener the status waits on the ticket.
         */
        private void sendResultToListener(final Ticket ticket) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ticket != null && ticket.listener != null) {
                        ticket.listener.onModuleDownloaded(ticket.status);
                        mModuleUrlToTicketIds.remove(ticket.url);
                        mTicketIdToTicket.remove(ticket.uuid);
                        ticket.listener = null;
                    }
                }
            });
        }

        private void addListenerToTicket(Ticket ticket, ReactModuleDownloadListener listener) {
            ticket.listener = listener;
            // A ticket still downloading gets its result later from the receiver instead.
            if (!ticket.status.equals(DDReactDownloadService.STATUS_DOWNLOADING)) {
                sendResultToListener(ticket);
            }
        }

        /**
         * Takes status broadcasts from the download service; URLs without a ticket, whether never
         * requested or already delivered, are logged and dropped.
         */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(DDReactDownloadService.STATUS);
                String url = intent.getStringExtra(DDReactDownloadService.URL_TO_DOWNLOAD);

                if(!mModuleUrlToTicketIds.containsKey(url)){
                    Log.d("DD","Url is not recognized and will be ignored");
                }else{
                    String ticketId = mModuleUrlToTicketIds.get(url);
                    Ticket ticket = mTicketIdToTicket.get(ticketId);
                    ticket.status = status;

                    sendResultToListener(ticket);
                }
            }
        };

        public interface ReactModuleDownloadListener {
            void onModuleDownloaded(@DDReactDownloadService.StatusValue String status);
        }

        /**
         * Starts in the downloading state with a fresh random uuid; each broadcast for its url
         * overwrites status.
         */
        private static class Ticket {
            ReactModuleDownloadListener listener;
            String uuid = UUID.randomUUID().toString();
            @DDReactDownloadService.StatusValue
            String status = DDReactDownloadService.STATUS_DOWNLOADING;
            String url;

            public Ticket(String url) {
                this.url = url;
            }
        }
    }
