/*
 * Sends one UDP datagram with a short text to the collector passed in through the launching
 * intent, and lists each step. The collector's domain or IP is read from the
 * KEY_SELECTED_COLLECTOR extra. Start runs a new task that resolves the host, builds the packet
 * and sends it to port 9139 while m_canRun is still set. Progress and errors reach the list
 * through publishProgress, and arrays led by COMMAND clear the list or change the title.
 */
package com.BRADALOR.BTStudio.NetworkTests;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpTestActivity extends CollapsibleListBaseActivity {
   /**
    * Extra key read in initialize to find the target collector; it has the same value as the key
    * SelectCollectorActivity uses for its result.
    */
   public static final String KEY_SELECTED_COLLECTOR = "selected.collector";

   /**
    * Host name or IP literal the datagram is sent to; it stays empty unless the intent supplies a
    * collector.
    */
   String m_domainOrIp = "";

   /**
    * Shared between the UI thread and the task; when set, the button acts as Stop instead of
    * starting a new task.
    */
   private volatile boolean m_isRunning = false;
   private volatile boolean m_canRun = false;
   int m_bufSize = 8 * 1024;
   /**
    * Destination UDP port, shown next to the host in the first progress line.
    */
   int m_port = 9139;
   private CollectorData m_selectedCollector = null;

   private UdpTestTask m_udpTestTask = null;

   // **********************************************************************

   @Override
   protected void initialize() {
      super.initialize();

      m_mainButton.setText("Start");

      m_scndButton.setVisibility(View.GONE);

      Intent intent = getIntent();
      if (intent != null) {
         m_selectedCollector = intent.getParcelableExtra(KEY_SELECTED_COLLECTOR);
         m_domainOrIp = m_selectedCollector.getDomainOrIp();
      }

      m_titleTextView.setText("Udp Test");

      m_mainButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (m_isRunning) {
               stop();
            } else {
               // The label changes at once, and onPostExecute turns it back to "Start" when the
               // task ends.
               m_mainButton.setText("Stop");
               start();
            }
         }
      });

      m_isRunning = false;
   }

   private void start() {
      m_canRun = true;
      m_udpTestTask = new UdpTestTask();
      m_udpTestTask.execute();
   }

   private void stop() {
      // Only clears the flag; the single send is skipped if this happens before sendUDP reaches
      // its m_canRun check, and has no effect once the datagram is on its way.
      m_canRun = false;

   }

   @Override
   protected void onDestroy() {
      m_canRun = false;
      super.onDestroy();
   }

   // **********************************************************************
   // **********************************************************************
   // **********************************************************************

   private class UdpTestTask extends AsyncTask<Void, String, Void> implements iFeedbackSink {
      private static final String COMMAND = "::COMMAND::";
      private static final String CLEAR_LIST = "CLEAR_LIST";
      private static final String UPDATE_HEADER = "UPDATE_HEADER";

      // ******************************
      // Overrides
      // ******************************

      @Override
      protected Void doInBackground(Void... params) {
         // Returns at once if the flag was cleared between start() and the worker starting.
         if (!m_canRun) {
            return null;
         }

         sendUDP();

         return null;
      }

      @Override
      protected void onPreExecute() {
         m_isRunning = true;
         removeAllItems();
         addTextLine("Reading...");
         refreshListView();
      }

      @Override
      protected void onProgressUpdate(String... values) {
         if (values.length < 1 || !values[0].equals(COMMAND)) {
            for (int index = 0; index < values.length; index++) {
               if (!StrUtils.isEmpty(values[index])) {
                  addTextLine(values[index]);
               }
            }
            refreshListView();
            return;
         }

         if (values.length >= 2) {
            if (values[1].equals(CLEAR_LIST)) {
               removeAllItems();
               refreshListView();
            }
            //
            else if (values[1].equals(UPDATE_HEADER)) {
               if (values.length >= 3) {
                  m_titleTextView.setText(values[2]);
               }
            }
         }
      }

      @Override
      protected void onPostExecute(Void v) {
         m_mainButton.setText("Start");
         m_isRunning = false;
      }

      // ******************************
      // Implementing iFeedbackSink - message processing
      // ******************************
      @Override
      public int onFeedback(int id, String message, boolean success, Object data) {
         // Feedback id 6 is dropped, id 7 becomes the screen title, and any other id is shown as a
         // list line.
         switch (id) {
            case 6:
               break;
            case 7:
               publishProgress(new String[] { COMMAND, UPDATE_HEADER, message });
               break;
            default:
               publishProgress(message);
         }
         return 0;
      }

      // **********************************************************************

      private int m_msgNumber = -1;

      // **********************************************************************

      private void sendUDP() {
         try {
            // Constructed outside the inner try, so a failure to open the socket is caught by the
            // outer SocketException handler and there is nothing to close.
            DatagramSocket sock = new DatagramSocket();
            try {
               publishProgress(m_domainOrIp + ":" + m_port);

               try {
                  DatagramPacket tmpPacket;

                  // This name lookup can block on DNS; UnknownHostException is a subclass of
                  // IOException and is caught by the inner catch before the general IOException
                  // handler.
                  InetAddress ServerIP = InetAddress.getByName(m_domainOrIp);
                  String tmpText = nextQuote();
                  // The text is encoded with the platform default charset, and the whole byte
                  // array becomes the datagram payload.
                  byte[] bData = tmpText.getBytes();
                  tmpPacket = new DatagramPacket(bData, bData.length, ServerIP, m_port);

                  publishProgress("IP=" + ServerIP.getHostAddress().toString());
                  publishProgress("Sending...");
                  // Checked right before sending, so a stop pressed during the DNS lookup still
                  // prevents the datagram from going out.
                  if (m_canRun) {
                     sock.send(tmpPacket);
                     publishProgress("Datagram sent.");
                  }
               } catch (UnknownHostException ex1) {
                  publishProgress("The IP address cannot be resolved for " + m_domainOrIp);
               }
            } catch (IOException e) {
               // Catches send failures; the finally block below closes the socket on success and
               // on any exception.
               publishProgress(e.getMessage());
            } finally {
               // ensure the socket is closed:
               sock.close();
            }
         } catch (SocketException ex) {
            publishProgress(ex.getMessage());
         }
      }

      /**
       * Returns one of a fixed set of texts to use as the datagram body, picking the index from
       * m_msgNumber.
       */
      private String nextQuote() {
         String[] quotes = new String[] {
               "Hello Example Co! :)",
               "Never take life seriously. Nobody gets out alive anyway.",
               "Time is a great teacher, but unfortunately it kills all its pupils...",
               "The man who smiles when things go wrong has thought of someone to blame it on.",
               "Energizer Bunny arrested, charged with battery.",
               "It's true that we don't know what we've got until we lose it, but it's also true that we don't know what we've been missing until it arrives.",
               "Men are like parking spots, the good ones are taken and the free ones are handicapped.",
               "I told my wife that a husband is like a fine wine; he gets better with age. The next day, she locked me in the cellar.",
               "Girls are like phones. We love to be held, talked too but if you press the wrong button you'll be disconnected!",
               "The average woman would rather have beauty than brains, because the average man can see better than he can think.",
               "There are no stupid questions, just stupid people.",
               "It takes 46 muscles to frown but only 4 to flip 'em the bird.",
               "When I die, I want to go peacefully like my Grandfather did, in his sleep -- not screaming, like the passengers in his car.",
               "Behind every successful man is a surprised woman.",
               "Son, if you really want something in this life, you have to work for it. Now quiet! They're about to announce the lottery numbers.",
               "You laugh because I'm different...",
               "What are the three words guaranteed to humiliate men everywhere?",
               "Men are like bank accounts. Without a lot of money they don't generate a lot of interest.",
               "What you call dog with no legs? Don't matter what you call him, he ain't gonna come.",
               "Flying is learning how to throw yourself at the ground and miss.",
               "Hard work never killed anybody, but why take a chance?",
               "Last night I lay in bed looking up at the stars in the sky and I thought to myself, where the heck is the ceiling.",
               "You tried your best and you failed miserably. The lesson is 'never try'",
               "Whatever women do they must do twice as well as men to be thought half as good. Luckily, this is not difficult.",
               "Friendship is like peeing on yourself: everyone can see it, but only you get the warm feeling that it brings.",
               "If Barbie is so popular, why do you have to buy her friends?",
               "I told the doctor I broke my leg in two places. He told me to quit going to those places.",
               "The greatest pleasure in life is doing what people say you cannot do.",
               "Everyone needs believe in something. I believe I'll have another beer.",
               "Never go to a doctor whose office plants have died.",
               "When I was kidnapped, my parents snapped into action. They rented out my room."
         };

         // Only this collector cycles through the quotes; others always get the first one
         if (m_domainOrIp.equals("203.0.113.10")) {
            // m_msgNumber belongs to the task instance and starts at -1, so the first call on a
            // task gives index 0.
            m_msgNumber++;
            // Wraps to the start after the last entry: with 31 texts, index 30 moves to 31, which
            // fails the bound and resets to 0.
            if (m_msgNumber >= quotes.length) {
               m_msgNumber = 0;
            }
         } else {
            m_msgNumber = 0;
         }

         return quotes[m_msgNumber];
      }

   }

}
