/*
 * Returns one file as text/plain, chosen from request data. The request's path info is tried
 * first, below the servlet temp directory. Otherwise the NAME parameter is resolved below the temp
 * folder "mash_<SESSIONID>" and, if PATH is given and the file is absent there, PATH plus NAME is
 * resolved in the application folders; without a usable session id, NAME is resolved in the
 * application or CIS folders directly. Every path goes through sanitizeRelativePath and
 * resolvePathBelowBase, so a file is only opened when its canonical form lies under the chosen
 * base. A rejected input gives 400 and a file that cannot be opened gives 404 or 403.
 */
package com.zallador.cis.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MashDataSourceServlet extends HttpServlet
{
   private static final long    serialVersionUID = -1394535017308164334L;
   private static final int     BUFFER_SIZE = 4096;

   protected void doGet(HttpServletRequest request, HttpServletResponse response)
         throws IOException
   {
      ServletContext servletContext = request.getSession().getServletContext();
      String sessionid = request.getParameter("SESSIONID");
      String name = request.getParameter("NAME");
      String path = request.getParameter("PATH");

      if (sessionid != null)
      {
         // For example, "CASA_12_7" splits into three parts and becomes "CASA_12"; "CASA_12" stays
         // unchanged.
         if (sessionid.startsWith("CASA"))
         {
            String[] idAr = sessionid.split("_");

            if (idAr.length > 2)
            {
               sessionid = idAr[0] + "_" + idAr[1];
            }
         }
      }

      File tempDir = (File) servletContext.getAttribute("javax.servlet.context.tempdir");
      String requestedPath = request.getPathInfo();
      // A missing path info yields null segments and a null file, so the NAME lookup below takes
      // over; only a path info that is present but rejected ends in 400.
      String[] requestedPathSegments = sanitizeRelativePath(requestedPath);
      File requestedFile =
            resolvePathBelowBase(tempDir, requestedPathSegments);

      if (requestedPath != null && requestedPathSegments == null)
      {
         response.sendError(HttpServletResponse.SC_BAD_REQUEST);
         return;
      }
      
      if (requestedFile == null || !requestedFile.exists())
      {
         
         // No id, a blank id or "None" in any case means the file is not looked up in a session
         // folder.
         boolean directLoad = sessionid == null
            || sessionid.trim().length() == 0
            || "None".equalsIgnoreCase(sessionid);
         String[] pathSegments = sanitizeRelativePath(name);

         if (pathSegments == null)
         {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
         }

         if (!directLoad)
         {
            String safeSessionId = sanitizeSessionId(sessionid);
            
            if (safeSessionId == null)
            {
               response.sendError(HttpServletResponse.SC_BAD_REQUEST);
               return;
            }
            
            // The session folder name is built from the checked id, so it stays one segment
            // directly below the temp directory.
            File sessionBase = resolvePathBelowBase(tempDir, new String[] { "mash_" + safeSessionId });
            
            if (sessionBase == null)
            {
               response.sendError(HttpServletResponse.SC_BAD_REQUEST);
               return;
            }
            
            requestedFile = resolvePathBelowBase(sessionBase, pathSegments);
            
            if (requestedFile == null)
            {
               response.sendError(HttpServletResponse.SC_BAD_REQUEST);
               return;
            }
            
            // The fallback happens only when PATH is given. For example, PATH "app/data" and NAME
            // "x.json" give ["app","data","x.json"], which resolveApplicationFile looks up as
            // data/x.json in the folder of application "app".
            if (path != null && !requestedFile.exists())
            {
               String[] fallbackPathSegments = sanitizeRelativePath(path);
               
               if (fallbackPathSegments == null)
               {
                  response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                  return;
               }
               
               pathSegments = combineSegments(fallbackPathSegments, pathSegments);
               directLoad = true;
               requestedFile = null;
            }
         }
          
         if (directLoad)
         {
            requestedFile = resolveApplicationFile(pathSegments);
            
            if (requestedFile == null)
            {
               response.sendError(HttpServletResponse.SC_BAD_REQUEST);
               return;
            }
         }
      }

      DataInputStream in = null;

      try
      {
         FileInputStream fin = new FileInputStream(requestedFile);

         in = new DataInputStream(fin);
      }
      catch (FileNotFoundException e)
      {
         // A file that does not exist or cannot be opened gives 404; a SecurityException gives
         // 403.
         response.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }
      catch (SecurityException e)
      {
         response.sendError(HttpServletResponse.SC_FORBIDDEN);
         return;
      }

      response.setContentType("text/plain");
      response.setContentLength((int) requestedFile.length());

      ServletOutputStream out = response.getOutputStream();
      byte[] line = new byte[BUFFER_SIZE];
      int read;

      try
      {
         // Copies in chunks of up to BUFFER_SIZE bytes, writing only the byte count each read
         // returned.
         while ((null != in) && (-1 != (read = in.read(line))))
         {
            out.write(line, 0, read);
         }
      }
      finally
      {
         in.close();
      }
      out.flush();

      response.flushBuffer();
      out.close();
   }

   /**
    * With two or more segments the first names the application folder and the rest lie below it; a
    * single segment is looked up in the CIS folder.
    */
   private File resolveApplicationFile(String[] pathSegments) throws IOException
   {
      if (pathSegments == null || pathSegments.length == 0)
      {
         return null;
      }
      
      if (pathSegments.length > 1)
      {
         File applicationBase = new File(Params.getApplicationDirectoryName(pathSegments[0]));
         return resolvePathBelowBase(applicationBase, sliceSegments(pathSegments, 1));
      }
      
      File cisPublicFolder = new File(Params.getCISDirectoryName());
      return resolvePathBelowBase(cisPublicFolder, pathSegments);
   }

   private File resolvePathBelowBase(File base, String[] pathSegments) throws IOException
   {
      if (base == null || pathSegments == null || pathSegments.length == 0)
      {
         return null;
      }
      
      // The base and the candidate are both made canonical, so "." parts and links are resolved
      // before the containment check; a candidate outside the base returns null.
      File canonicalBase = base.getCanonicalFile();
      File candidate = canonicalBase;
      
      for (int i = 0; i < pathSegments.length; i++)
      {
         candidate = new File(candidate, pathSegments[i]);
      }
      
      File canonicalCandidate = candidate.getCanonicalFile();
      
      if (!isSameOrChild(canonicalBase, canonicalCandidate))
      {
         return null;
      }
      
      return canonicalCandidate;
   }

   /**
    * For example, "\\a\\./b//c" becomes "a/./b//c" and then ["a","b","c"]. Empty segments and "."
    * are skipped, while "..", ':' or NUL anywhere returns null, as does a path with no segments
    * left.
    */
   private String[] sanitizeRelativePath(String path)
   {
      if (path == null)
      {
         return null;
      }
      
      String normalizedPath = path.replace('\\', '/').trim();
      
      while (normalizedPath.startsWith("/"))
      {
         normalizedPath = normalizedPath.substring(1);
      }
      
      if (normalizedPath.length() == 0 || normalizedPath.indexOf('\0') >= 0 ||
            normalizedPath.indexOf(':') >= 0)
      {
         return null;
      }
      
      String[] rawSegments = normalizedPath.split("/");
      String[] safeSegments = new String[rawSegments.length];
      int safeSegmentCount = 0;
      
      for (int i = 0; i < rawSegments.length; i++)
      {
         String segment = rawSegments[i];
         
         if (segment.length() == 0 || ".".equals(segment))
         {
            continue;
         }
         
         if ("..".equals(segment))
         {
            return null;
         }
         
         String safeSegment = sanitizePathSegment(segment);
         
         if (safeSegment == null)
         {
            return null;
         }
         
         safeSegments[safeSegmentCount++] = safeSegment;
      }
      
      if (safeSegmentCount == 0)
      {
         return null;
      }
      
      String[] result = new String[safeSegmentCount];
      
      System.arraycopy(safeSegments, 0, result, 0, safeSegmentCount);
      
      return result;
   }
   
   private String sanitizeSessionId(String sessionId)
   {
      return sanitizePathSegment(sessionId);
   }

   /**
    * Trims the segment and returns it unchanged otherwise; ".", "..", an empty result or any '/',
    * '\\', ':' or NUL gives null.
    */
   private String sanitizePathSegment(String segment)
   {
      if (segment == null)
      {
         return null;
      }
      
      String trimmed = segment.trim();
      
      if (trimmed.length() == 0 || ".".equals(trimmed) || "..".equals(trimmed))
      {
         return null;
      }
      
      StringBuilder result = new StringBuilder(trimmed.length());
      
      for (int i = 0; i < trimmed.length(); i++)
      {
         char c = trimmed.charAt(i);
         
         if (c == '/' || c == '\\' || c == ':' || c == '\0')
         {
            return null;
         }
         
         result.append(c);
      }
      
      return result.toString();
   }
   
   private boolean isSameOrChild(File base, File candidate)
   {
      String basePath = base.getPath();
      String candidatePath = candidate.getPath();
      
      if (candidatePath.equals(basePath))
      {
         return true;
      }
      
      // The separator is appended so that "/tmp/mash_1" does not count as the parent of
      // "/tmp/mash_10/x".
      if (!basePath.endsWith(File.separator))
      {
         basePath += File.separator;
      }
      
      return candidatePath.startsWith(basePath);
   }
   
   /**
    * The first array's segments come first, so PATH segments end up in front of NAME.
    */
   private String[] combineSegments(String[] firstSegments, String[] secondSegments)
   {
      String[] result = new String[firstSegments.length + secondSegments.length];
      
      System.arraycopy(firstSegments, 0, result, 0, firstSegments.length);
      System.arraycopy(secondSegments, 0, result, firstSegments.length, secondSegments.length);
      
      return result;
   }
   
   /**
    * Drops the first offset segments, here the application name.
    */
   private String[] sliceSegments(String[] segments, int offset)
   {
      String[] result = new String[segments.length - offset];
      
      System.arraycopy(segments, offset, result, 0, result.length);
      
      return result;
   }
}
