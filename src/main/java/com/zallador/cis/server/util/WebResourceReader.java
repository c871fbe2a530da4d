/*
 * Reads web-application resources through a ServletContext. By default the context comes from the
 * interaction session manager. The methods return text as lines or as one CRLF-joined string, jar
 * entry names, raw bytes, or the file and directory names under a path. Text is decoded with the
 * configured encoding, or UTF-8 when there is no configuration. The project config lookups try to
 * read one path under each top-level directory of the application and keep only the reads that
 * succeed.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.gui.util.ControlLibrariesConfig;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.servlet.ServletContext;

/**
 * Utility to read controls and other random web resoures.
 */
public class WebResourceReader
{
	/**
	 * Reads through the servlet context of the interaction session manager.
	 */
	public static String[] readTextFileIntoStrings(String resourceName, boolean fatalException)
	{
		return readTextFileIntoStrings(InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext(),
			         resourceName, fatalException);
	}
    
	/**
	 * Returns the lines without their line terminators. On any failure it throws an Error when
	 * fatalException is true and returns an empty array otherwise.
	 */
	public static String[] readTextFileIntoStrings(ServletContext scon, String resourceName, boolean fatalException)
	{
    	ServerLog.append("I","WebResourceReader.readTextFileIntoStrings: " + resourceName);
    	Vector fileLines = new Vector();
		InputStream is = null;
		try
		{
    		is = scon.getResourceAsStream(resourceName);

            // now read them into the vector -
        	InputStreamReader isr = new InputStreamReader(is, getSystemTextEncoding());
        	BufferedReader br = new BufferedReader(isr);
        	String s;
        	while ((s = br.readLine()) != null)
            	fileLines.addElement(s);
            String[] fileLinesArr = new String[fileLines.size()];
            fileLines.copyInto(fileLinesArr);
            return fileLinesArr;
		} 
		catch (Exception e)
		{
        	if ( fatalException)
        		throw new Error("Could not read resource path " + resourceName);
        	return new String[0];
        }
		finally
		{
			// Closing errors are ignored so they cannot hide the result or the first failure.
			try{if (is != null) is.close();} catch (IOException ex){}
		}
	}
    
    /**
     * Use this method only if the property file is short, is a properties file (not bitmap), 
     * and if all lines carry a linebreak.
     */
	public static String readTextFileIntoStringWithLinebreak(String resourceName)
	{
		return readTextFileIntoStringWithLinebreak(InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext(),
			resourceName);
	}    
    
	/**
	 * Every line ends with CRLF, whatever terminator the file used. Any failure becomes an Error,
	 * which findProjectConfigFilesAsXML catches to skip directories that lack the file.
	 */
	public static String readTextFileIntoStringWithLinebreak(ServletContext scon, String resourceName)
	{
		StringBuilder sb = new StringBuilder();
		InputStream is = null;
		try
		{
    		is = scon.getResourceAsStream(resourceName);

        	InputStreamReader isr = new InputStreamReader(is, getSystemTextEncoding());
        	BufferedReader br = new BufferedReader(isr);
        	String s;
        	while ((s = br.readLine()) != null)
			{
            	sb.append(s);
            	// CR and LF are added after each line, including the last, so a file "a" becomes
            	// "a\r\n".
            	sb.append('\r');
            	sb.append('\n');
            }
            return sb.toString();
		} 
		catch (Exception e)
		{
        	throw new Error("Could not read resource path " + resourceName);
		}
		finally
		{
			try{if (is != null) is.close();} catch (IOException ex){}
		}
	}    

    /**
     * Reads the names of the files in a jar file and returns them as array.
     */
	public static String[] readFilesInJarFile(String resourceName, boolean fatalException)
	{
		InputStream is = null;
    	try
    	{
    		is = InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext().getResourceAsStream(resourceName);
    		JarInputStream jarStream = new JarInputStream(is);
    		JarEntry jarEntry;
    		Vector files = new Vector();

    		try
    		{
    			jarEntry = jarStream.getNextJarEntry();

    			while (jarEntry != null)
    			{
    				String jarEntryName = jarEntry.getName();
    				files.add(jarEntryName);
    				jarEntry = jarStream.getNextJarEntry();
    			}
    		}
    		catch(Exception e)
    		{
    			throw e;
    		}

    		String[] fileNameArr = new String[files.size()];
    		files.copyInto(fileNameArr);
			return fileNameArr;
		} 
    	catch (Throwable e)
		{
        	throw new DelegateError(e);
		}
		finally
		{
			try{if (is != null) is.close();} catch (IOException ex){}
		}
	}

	/**
	 * Reads the resource one byte at a time into 1000-byte blocks until EOFException. Any other
	 * failure becomes an Error. It returns null when the resource holds no bytes.
	 */
	public static byte[] readFileIntoByteArray(String resourceName) 
	{
		int Blocksize=1000;
		byte[] bytes=null;
		int i=0;
		byte b;
		byte[] Block=new byte[Blocksize];
		ServerLog.append("I","WebResourceReader.readFileIntoByteArray: " + resourceName);
		Vector vBlocksRead = new Vector();
		
		InputStream is = null;
		DataInputStream ds; 
		try
		{
    		is = InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext().getResourceAsStream(resourceName);
			
			ds=new DataInputStream(is);
			while(true)
			{
			    b=ds.readByte();
			    Block[i] = b;
			    // When a block fills up it is stored and a new one starts. i counts only the bytes
			    // in the current partial block.
			    if (++i>=Blocksize)
			    {
					vBlocksRead.addElement(Block);
					i=0;
					Block = new byte[Blocksize];
				}
			}
		 }
		catch (Throwable e)
		{
			if (!(e instanceof EOFException))
			{
				throw new Error(e.toString());
			}					
		}
		finally
		{
			try{if (is != null) is.close();} catch (IOException ex){}
		}

		if (i > 0 || (vBlocksRead.size() > 0))
		{
			// Example: 2500 bytes give two full blocks and i = 500, so the array is 2*1000+500
			// bytes. The full blocks are copied first, then the first i bytes of the partial
			// block.
			bytes=new byte[i+(vBlocksRead.size())*Blocksize];
			for (int index1=0;index1<vBlocksRead.size();index1++)
			{
				byte[] tmpBlock = (byte[])vBlocksRead.get(index1);
				for ( int index2=0;index2<Blocksize;index2++)
					bytes[index1*Blocksize+index2] = tmpBlock[index2];
			}
			
			for (int index1=0;index1<i;index1++)
				bytes[vBlocksRead.size()*Blocksize+index1] = Block[index1];			 		
		}
		
		return bytes;
	}
    
    /**
     * Returns names relative to path, with directories left out. Example: path "/a/" and extension
     * "xml" turn "/a/b.xml" into "b.xml". An empty or null extension keeps every file. Failures,
     * such as a path with no entries, are logged and give an empty array.
     */
    public static String[] getFileNamesOfPath(String path, String extension)
    {
        String fileNamesArr[] = new String[0];
        try
        {
            Set pathSet = InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext().getResourcePaths(path);
            List<String> names = new ArrayList<String>();
            Iterator iter = pathSet.iterator();
            while ( iter.hasNext())
            {
                String resourceName = (String) iter.next();
                // Skip directories
                if( resourceName.endsWith("/")) 
                    continue;
                // Add if no extension or extension ok
                if ( extension==null || extension.length()==0 || resourceName.endsWith("."+extension))
                    names.add( resourceName.substring(path.length()));
            }
            fileNamesArr = new String[names.size()];
            names.toArray( fileNamesArr);
        }
        catch (Throwable e)
        {
            ServerLog.append("E","No files found in resource path "+path);
        }
        return fileNamesArr;
    }

	/**
	 * Names keep their trailing slash, so "/a/sub/" under path "/a/" becomes "sub/". An Exception
	 * becomes an Error.
	 */
	public static String[] getDirectoryNamesOfPath( String path)
	{
		try
		{
    		Set pathSet = InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext().getResourcePaths(path);
    		List<String> names = new ArrayList<String>();
    		Iterator iter = pathSet.iterator();
    		while ( iter.hasNext())
    		{
    			String resourceName = (String) iter.next();
				if( resourceName.endsWith("/")) 
                    names.add( resourceName.substring(path.length()));
    		}
    		String[] dirNamesArr = new String[names.size()];
    		if (names.size()>0)
    			names.toArray( dirNamesArr);
    		return dirNamesArr;
		} 
		catch (Exception e)
		{
        	throw new Error("Could not read resource path " + path);
        }
	}
    
    /**
     * Looks for the control configuration files of the given profile.
     * @return the config file names found, or null if none is found
     */
	public static String[] getControlConfigurationFileNames( String profileName)
	{
		String[] configNamesFound = null;
		Vector<String> tempVec = new Vector<String>();
		try
		{
			if (InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext().getResource(Params.getConfigResourcePath() + profileName+"casafo2.xml")  != null)
				tempVec.add(profileName+"casafo2.xml");
		} catch (Exception e0)
		{}
		
		String[] configNames = ControlLibrariesConfig.getInstance().getAllPrefix();
		if ( configNames != null)
		{
			for ( int ii=0; ii< configNames.length; ii++)
			{
				try
				{
					if (InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext().getResource(Params.getConfigResourcePath() + profileName+configNames[ii]+".xml")  != null)
						tempVec.add(profileName+configNames[ii]+".xml");
				} 
				catch (Exception e0)
				{}
			}
		}
		if (tempVec.size() > 0)
		{
			configNamesFound = new String[tempVec.size()];
			for (int jj=0;jj<tempVec.size();jj++)
				configNamesFound[jj]=tempVec.get(jj).toString();
		}

		return configNamesFound;
	}

	/**
	 * Uses user_startapps.xml from the project directories. It reads startapps.xml only when no
	 * directory has that file, so the two are never mixed.
	 */
	public static String[] getProjectStartAppsAsXML( ServletContext scon)
	{
		String[] xmls;
		// read first for the user_startapps
		try
		{
			xmls = findProjectConfigFilesAsXML( scon, "cisconfig/user_startapps.xml");
		} catch (Throwable e)
		{ xmls = new String[0]; }
		// then for the project startapps
		if ( xmls.length==0)
			xmls = findProjectConfigFilesAsXML( scon, "cisconfig/startapps.xml");
		return xmls;
	}
    
    public static String[] findProjectControlLibrariesAsXML( ServletContext scon)
    {
        return findProjectConfigFilesAsXML( scon, "cisconfig/controllibraries.xml");
    }

	public static String[] findProjectStartappsAsXML( ServletContext scon)
	{ 
		return findProjectConfigFilesAsXML( scon, "cisconfig/startapps.xml");
	}
	
	/**
	 * Reads localPath under each top-level directory of the application, in the order the resource
	 * set gives. Each directory that lacks the file is skipped. A null context gives an empty
	 * array.
	 */
	private static String[] findProjectConfigFilesAsXML( ServletContext scon, String localPath)
	{
		if ( scon==null )
			return new String[0];
		Set pathSet = scon.getResourcePaths("/");
		// loop through the project directories
		Vector<String> list = new Vector<String>();
		Iterator iter = pathSet.iterator();
		while ( iter.hasNext())
		{
			String resourceName = (String) iter.next();
			// Check only the directories
			if( resourceName.endsWith("/")) 
			{
				try
				{
					list.add( readTextFileIntoStringWithLinebreak(scon, resourceName+localPath));
				}
				catch (Throwable ee)
				{ }
			}
		}
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}
    
    /**
     * The configured text encoding takes priority, and UTF-8 is used only when there is no
     * configuration instance.
     */
    private static String getSystemTextEncoding()
    {
        if ( CISConfig.getInstance() != null)
            return CISConfig.getInstance().getTextEncoding();
        return "UTF-8";
    }

}
