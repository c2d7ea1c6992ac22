/*
 * Reads and writes images on external storage and fetches images over HTTP, keeping a local file
 * cache. getImageBitmap and getImagePath build the same cache file name from a URL: MD5.getMD5 of
 * the raw url, plus the extension of its last path segment. That file sits in the directory
 * getSDCardDir returns, so a path from getImagePath names the file getImageBitmap wrote.
 * getImageBitmap downloads into that file when it is missing or fails to decode, and decodes
 * straight from the network when no storage is mounted.
 */
package com.tellevel.iframily.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 图片读取、保存工具类
 */
public class PictureUtil
{

	/**
	 * 获取保存图片的目录，没有SD卡时返回null
	 */
	public static String getSDCardDir(String path_str)
	{
		// 判断是否有SD卡
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// path_str is appended as given, so it should begin with a separator; for example,
			// "/pics" gives the storage root followed by "/pics".
			String saveDir = Environment.getExternalStorageDirectory().getPath() + path_str;
			// 创建目录
			File dir = new File(saveDir);
			if (!dir.exists())
			{
				// The result of mkdirs is not checked, so the path is returned either way; a
				// directory that could not be made surfaces later, when the file is created.
				dir.mkdirs();
			}
			return saveDir;
		}
		// A null result means no mounted storage, and getImageBitmap uses it to pick the
		// memory-only network branch.
		return null;
	}

	/**
	 * 如果本地已经存在则从本地读取，否则进行网络请求并保存到本地
	 * @param url
	 * @param path_local 保存文件的目录
	 */
	public static Bitmap getImageBitmap(String url,String path_local)
	{
		Bitmap bitmap = null;
		String url_encode = url;
		//编码url
		try
		{
			// URLEncoder encodes in form style, turning spaces into '+', so those are changed to
			// %20 for use in a URL path.
			url_encode = URLEncoder.encode(url_encode, "utf-8").replaceAll("\\+", "%20");
			url_encode = url_encode.replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%26", "&").replaceAll("%3D", "=").replaceAll("%25", "%");
		}
		catch (UnsupportedEncodingException e1)
		{
			// On failure url_encode still holds the raw url, which is then requested unchanged.
			e1.printStackTrace();
		}	
		//图片本地文件前缀，为url的MD5值
		String prefixName = MD5.getMD5(url);
		//取文件的后缀名
		String lastName = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
		// Query and fragment are stripped before taking the last segment, e.g.
		// ".../img/p.v2.png?s=1" gives lastName "p.v2.png" and endName ".png"; a segment with no
		// dot gives no extension.
		String endName = lastName.contains(".") ? lastName.substring(lastName.lastIndexOf(".")) : "";		
		//图片本地文件名为MD5值加后缀名
		String fileName = prefixName + endName;
		// Besides choosing the branch below, this call creates the cache directory if it is
		// absent.
		String saveDir = getSDCardDir(path_local);
		//有SD卡才需要将文件保存在本地
		if (saveDir != null)
		{
			// The name comes from the raw url, not url_encode, so it matches the name getImagePath
			// computes.
			File file = new File(saveDir + "/" + fileName);
			//判断本地文件是否存在
			if (file.exists())
			{
				bitmap = BitmapFactory.decodeFile(saveDir + "/" + fileName);
			}

			// A cached file that exists but decodes to null falls through to a fresh download over
			// the same file.
			if (file.exists() && bitmap != null)
			{
				bitmap = BitmapFactory.decodeFile(saveDir + "/" + fileName);
			}
			else
			{
				InputStream is = null;
				FileOutputStream out = null;
				try
				{
					// createNewFile does nothing if the file exists; the FileOutputStream below
					// truncates it either way.
					file.createNewFile();
					// The file is opened before the request, so a failed connection or a non-200
					// reply leaves an empty file, which the next call finds undecodable and
					// downloads again.
					out = new FileOutputStream(file);						
					URL aURL = new URL(url_encode);
					HttpURLConnection conn = (HttpURLConnection) aURL
							.openConnection();
					// Only the connect timeout is set; reads wait as long as the connection's
					// default allows.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					int responseCode = conn.getResponseCode();
					// Any other status leaves bitmap null, with the empty file kept on disk.
					if (responseCode == HttpURLConnection.HTTP_OK)// 正常响应
					{
						is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1)
						{
							out.write(buffer, 0, len);
						}
						// Flushing before decoding by path lets the decoder see every byte
						// written.
						out.flush();
						// Decoding returns null if the downloaded bytes are not an image.
						bitmap = BitmapFactory.decodeFile(saveDir + "/" + fileName);
					}					
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		// 没有SD卡则直接从网络加载
		else
		{
			try
			{
				// Without storage, the whole body is held in memory and nothing is written to
				// disk.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url_encode);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200)
				{
					HttpEntity entity = response.getEntity();
					byte[] data = EntityUtils.toByteArray(entity);// 将得到的数据转换成 字节数组的形式
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// null whenever decoding or any network step failed.
		return bitmap;
	}
	
	/**
	 * 从SD卡中读取图片
	 * 
	 * @param file_path
	 */
	public static Bitmap getBitmapFromSDCard(String file_path)
	{
		Bitmap bitmap = null;
		File file = new File(file_path);
		//判断本地文件是否存在
		if(file.exists())
		{
			// Stays null both for a missing file and for one that does not decode.
			bitmap = BitmapFactory.decodeFile(file_path);
		}
		return bitmap;
	}

	/**
	 * 将Bitmap保存到SD卡中
	 * 
	 * @param file_path
	 * @param bitmap
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String file_path)
	{
		boolean success = false;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		File file = new File(file_path);
		try
		{
			if (!file.exists())
			{
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			if (bos != null)
			{
				// Quality 90; success depends only on no IOException being thrown, not on
				// compress's return value.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				fos.flush();
				success = true;
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			if (bos != null)
			{
				try
				{
					// bos is closed before fos so its buffered bytes are written through to fos
					// first.
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}			
		}
		return success;
	}

	/**
	 * 将Bitmap已.jpeg的形式保存到SD卡中
	 * 
	 * @param file_path
	 * @param bitmap
	 */
	public static boolean saveBitmapToSDCardJpeg(Bitmap bitmap, String file_path)
	{
		boolean success = false;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		File file = new File(file_path);
		try
		{
			if (file.exists())
			{
				// The old file is deleted and recreated, where saveBitmapToSDCard only overwrites
				// it.
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			if (bos != null)
			{
				// Full quality 100, versus 90 in saveBitmapToSDCard.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				fos.flush();
				success = true;
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}			
		}
		return success;
	}
	
	/**
	 * 删除指定路径下的文件以及子目录
	 * @param file
	 */
	public static void DeleteFile(File file)
	{
	    // A path that does not exist is left alone without error.
	    if (file.exists())
	    {
	        if (file.isFile())
	        {
	            file.delete();
	        }
	        else if (file.isDirectory())
	        {
	            // listFiles returns null when the directory cannot be listed, which is handled
	            // like an empty one.
	            File files[] = file.listFiles();
	            //为空时直接删除文件夹
	            if (files == null || files.length == 0)
	            {
	            	file.delete();
	            }
	            else
	            {
		            for (int i = 0; i < files.length; i++)
		            {
		                // Children are removed depth-first so the directory is empty before its
		                // own delete; failed deletes are ignored.
		                DeleteFile(files[i]);
		            }
		            //删除文件夹
		            file.delete();
		        }
	        }
	    }
	}

	/**
	 * 根据图片URL和存放文件夹获取图片文件路径，文件不存在时返回空字符串
	 * @param url
	 */
	public static String getImagePath(String url,String path_local)
	{
		// An empty string, never null, signals that no cached file exists.
		String image_path = "";		
		if(url != null && !"".equals(url))
		{			
			//图片本地文件前缀，为url的MD5值
			String prefixName = MD5.getMD5(url);
			//取文件的后缀名
			String lastName = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
			String endName = lastName.contains(".") ? lastName.substring(lastName.lastIndexOf(".")) : "";
			//图片本地文件名为MD5值加后缀名
			String fileName = prefixName + endName;
			String saveDir = getSDCardDir(path_local);
			// Built before the null check but used only when storage is present.
			String file_path = saveDir + "/" + fileName;
			//有SD卡才需要将文件保存在本地
			if (saveDir != null)
			{
				File file = new File(file_path);
				//判断本地文件是否存在
				if (file.exists())
				{
					image_path = file_path;
				}
			}
		}		
		return image_path;
	}
}
