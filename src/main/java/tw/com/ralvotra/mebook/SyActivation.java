/*
 * Talks to the book service over HTTP for device activation. Two POST calls send the device code,
 * MAC, account ID and password as a UTF-8 form with a fixed did value and return the reply as
 * text. downloadProfile fetches a file by server path and saves it in the working folder.
 * isValidActiveCode checks a code offline by deriving eight digits from the device ID. Every
 * network error is printed and swallowed, so callers only ever see the returned string.
 */
package tw.com.ralvotra.mebook;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tw.com.ralvotra.AnReader;

public class SyActivation {

	/**
	 * Joins the stream's lines with a '\n' after each one, so a trailing newline is always added
	 * and CR LF becomes LF. Text is decoded in the platform default charset. The stream is always
	 * closed, and after a read error the text read so far is returned.
	 */
	static final String convertStreamToString(final InputStream is) {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Posts the registration form with did tw_gpe_mrp and returns the raw reply body as text.
	 */
	public final static String getMebookActiveCode(String devID, String mac, String id, String pwd) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost("http://www.bookservice.example/mrpc/registerVRPPC.asp");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("rcodeppc", devID));
		nvps.add(new BasicNameValuePair("mac", mac));
		nvps.add(new BasicNameValuePair("did", "tw_gpe_mrp"));
		nvps.add(new BasicNameValuePair("ID", id));
		nvps.add(new BasicNameValuePair("Pwd", pwd));
		
		// Stays "Err." whenever any caught exception fires before the body is read.
		String respBody = "Err.";
		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response;
			response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			respBody = convertStreamToString(entity.getContent());

			// Releases whatever is left of the entity once the body has been copied into a string.
			if (entity != null) {
				entity.consumeContent();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return respBody;
	}
	
	/**
	 * Builds eight digits from devID: digit k adds the chars at positions k+4 to k+7, wrapping
	 * around devID, plus the table entry at each position mod 10. For example, with a devID of
	 * length 6, k=0 uses the chars at 4, 5, 0 and 1 and the table entries at 4 to 7. devID must be
	 * non-empty, or pos % nLen throws.
	 */
	public static final boolean isValidActiveCode(String devID, String activeCode) {
		
		final int[] _n0To9Perm = {8, 0, 5, 6, 9, 7, 4, 2, 1, 3};
		boolean ret=false;
		int nLen = devID.length();
		StringBuilder sb = new StringBuilder();
		
		for (int k = 0; k < 8; k++) {
			int sum = 0;
			for (int nLoop = 0; nLoop < 4; nLoop++) {
				int pos = k + 4 + nLoop;
				char charAt = devID.charAt(pos % nLen);
				sum = sum + charAt + _n0To9Perm[pos % 10];
			}
			// Keeps the last decimal digit of the sum as a character '0' to '9'; for example, a
			// sum of 437 gives '7'.
			char c = (char) (sum % 10 + 0x30);
			sb.append(c);
			String codeFromDevID = sb.toString();
			// ret is overwritten on every pass, so only the last check counts: activeCode must
			// start with all eight digits. A code shorter than eight chars makes regionMatches
			// return false.
			ret = codeFromDevID.regionMatches(0, activeCode, 0, codeFromDevID.length());
		}
		return ret;
	}
	
	/**
	 * Sends the same form as getMebookActiveCode but with did tw_gpe_meb. Returns the reply text,
	 * or "Err." on failure.
	 */
	public final static String getProfile(String devID, String mac, String id, String pwd) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost("http://www.bookservice.example/mrpc/registerVRPPC.asp");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("rcodeppc", devID));
		nvps.add(new BasicNameValuePair("mac", mac));
		nvps.add(new BasicNameValuePair("did", "tw_gpe_meb"));
		nvps.add(new BasicNameValuePair("ID", id));
		nvps.add(new BasicNameValuePair("Pwd", pwd));
		
		String respBody = "Err.";
		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response;
			response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			respBody = convertStreamToString(entity.getContent());

			if (entity != null) {
				entity.consumeContent();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return respBody;
	}
	
	/**
	 * path must contain '/', or substring(-1) throws. proName keeps the slash, so "/a/b.dat"
	 * becomes the working path plus "/b.dat". The local path is returned even if the download
	 * failed.
	 */
	public final static String downloadProfile(String path) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httGet = new HttpGet("http://www.bookservice.example" + path);
		byte[] buf = new byte[1024];
		String proName = path.substring(path.lastIndexOf('/'));
		String proPath = AnReader.mPref.getWorkingPath() + proName;
		try {
			FileOutputStream fos = new FileOutputStream(proPath);
			HttpResponse response;
			response = httpclient.execute(httGet);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent(); 
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			for (int size = 0;(size=is.read(buf, 0, 1024))>0;) {
				fos.write(buf, 0, size);
			}
			fos.close();
			if (entity != null) {
				entity.consumeContent();
			}
			// Recorded only after the whole body was written and the file closed.
			AnReader.mPref.setProfilePath(proPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return proPath;
	}

}
