/*
 * Runs as a daemon loop that wakes every interval and then deploys UI updates unless HA mode is
 * on, logs memory use and session and context counts, and writes the server log to file. Every
 * CLEANUPCOUNTER_TOP passes it times out sessions and requests a garbage collection, and when a
 * maximum age is set it deletes old server logs whenever the log date changes. setStop ends the
 * loop at its next check, after the current sleep and pass.
 */
package com.zallador.cis.server;

import java.io.File;

/**
 * This thread retrieves the memory information which is used for the monitoring.
 */
public class MonitoringThread extends Thread implements IServerLogConstants
{
   /**
    * With the default interval of 5000 ms, 25 passes place session timeout checks about 125
    * seconds apart, plus the time the passes take.
    */
   private static int CLEANUPCOUNTER_TOP = 25;
   
   InteractionSessionMgr m_interactionSessionMgr = null;
   Runtime m_runtime = null;
   private long m_interval = 5000;
   private int  m_maxserverlogage = -1;
   /**
    * Volatile so that a setStop call from another thread is seen by the loop.
    */
   private volatile boolean m_stop = false;
   
   public MonitoringThread(InteractionSessionMgr interactionSessionMgr, long interval, int maxServerLogLogAgeDays)
   {
      m_interactionSessionMgr = interactionSessionMgr;
      m_interval = interval;
      m_maxserverlogage = maxServerLogLogAgeDays;
      // As a daemon this thread does not keep the JVM alive.
      setDaemon(true);
   }
   
   /**
    * Stop the loop thread.
    */
   void setStop()
   {
      m_stop = true;
   }
   
   @Override
   public void run()
   {
      // An interrupt during sleep ends the thread without logging; an exception within a pass
      // is logged and the loop continues.
      try
      {
         setName("CISMonitoring");

         int cleanupCounter = CLEANUPCOUNTER_TOP;
         String serverlogCurrday = "";
         
         while(!m_stop)
         {
            // The first pass also waits one full interval.
            sleep(m_interval);
            try
            {
            if(CISConfig.getInstance().isHA())
            {
               ServerLog.append("I", "HA mode no UI Updates check.");
            }
            else
            {
               // Serve UI Updates
               ServerLog.append("I", "MonitoringThread.run(): Checking for UI Updates");
                  new UIUpdateManager().deployUIUpdates();
               ServerLog.append("I", "MonitoringThread.run(): UI Updates finished.");
            }

            if(m_runtime == null)
               m_runtime = Runtime.getRuntime();
            
            ServerLog.append("I", 
               "MonitoringThread.run(): Used/total/free//sessions/models/contexts: "
              + (m_runtime.totalMemory() - m_runtime.freeMemory()) + "/"
              + m_runtime.totalMemory() + "/"
              + m_runtime.freeMemory() + "//"
              + m_interactionSessionMgr.getNumberOfSessions() + "/"
              + m_interactionSessionMgr.getNumberOfContexts());
            
            ServerLog.writeToFile();
            // Counts down once per pass and is reset to the top value when it reaches zero.
            if((--cleanupCounter) <= 0)
            {
               ServerLog.append("I", "MonitoringThread.run: session timeout management invoked");
               cleanupCounter = CLEANUPCOUNTER_TOP;
               m_interactionSessionMgr.timeOutSessions();
               m_runtime.gc();
            }

            if (m_maxserverlogage > 0)
            {
               // Once per server log day, delete server logs older than the maximum age
               String logThisday = ServerLog.getCurrentServerLogDate();
               if(!serverlogCurrday.equalsIgnoreCase(logThisday))
               {
                  serverlogCurrday = logThisday;
                  File [] logs = ServerLog.listServerLogs();
                  // Days in milliseconds; for example 7 days gives 604,800,000.
                  long diff = m_maxserverlogage*24L*60L*60L*1000L;
                  for(File f : logs)
                  {
                     // A file's age is taken from its last modification time, and only files older
                     // than the limit are deleted.
                     if( ( (System.currentTimeMillis() - f.lastModified()) ) > diff)
                     {
                        ServerLog.append("I", "MonitoringThread.run(): Deleting file " + f.getName());
                        f.delete();
                     }
                  }
               }
            }
            }
            catch (Exception e)
            {
               // The error is logged and the loop goes on to the next sleep.
               ServerLog.append("I", "MonitoringThread.run(): Pass failed: " + e);
            }
         }
      }
      catch (Exception e)
      {
      }
   }   
}
