/*
 * Static helpers for the camera app: version lookup and toasts, little-endian byte packing,
 * reversible string encoding by XOR with a fixed BigInteger seed, QR code bitmaps, NUL-separated
 * name=value buffers, snapshot and icon storage under ConstantValue.SOSOCAM_PATH, and naming and
 * label helpers. The methods share no mutable state. encrypt and decrypt are paired through SEED
 * and RADIX. get_name_value_list reads the same name=value\0 layout that compose_name_value_list
 * writes.
 */
package com.solbevex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solbevex.log.MyLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CamUtils {
	/**
	 * XORed with the numeric value of the input bytes; encrypt and decrypt must use the same value
	 * for a round trip to restore the text.
	 */
	private static final String SEED = "0933910847463829232312312"; // seed
	/**
	 * Encoded text is written and read as hexadecimal digits.
	 */
	private static final int RADIX = 16; // 16进制

	/**
	 * 获取当前应用程序版本号
	 */
	public static String getApkVersionName(Context context) {
		// Stays null when the package manager cannot find this app's own package.
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 显示短时间的Toast 提示信息
	 */
	public static void showShortToast(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间的Toast 提示信息
	 */
	public static void showLongToast(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Splits src into four bytes, lowest first, and copies the first len of them into dst at
	 * offset; for src 0x12345678 and len 2, dst receives 0x78 then 0x56. A len above 4 makes
	 * arraycopy throw.
	 */
	public static void memcpy(byte[] dst, int offset, int src, int len) {
        byte[] byte_src = new byte[4];
        byte_src[3] = (byte)((src & 0xff000000L) >> 24);
        byte_src[2] = (byte)((src & 0x00ff0000) >> 16);
        byte_src[1] = (byte)((src & 0x0000ff00) >> 8);
        byte_src[0] = (byte)(src & 0x000000ff);
        System.arraycopy(byte_src, 0, dst, offset, len);
    }

    /**
     * Reads little-endian 16-bit values from offset to the end of the array; bytes 0x34 0x12 give
     * 0x1234. Each step reads two bytes, so the remaining length is expected to be even.
     */
    public static short[] get_short_array(byte[] ary, int offset) {
        short[] value = new short[(ary.length-offset)>>1];
        for (int i = 0; i < ary.length-offset; i += 2)
            value[i>>1] = (short)((ary[offset+i] & 0x0ff) | ((ary[offset+i+1] << 8) & 0x0ff00));
        return value;
    }
    
    /**
     * Reads the string's bytes in the platform default charset as one big integer, XORs it with
     * SEED and returns the result in hexadecimal. Null or empty input gives an empty string.
     */
    public final static String encrypt(String srcData) {
		String s;
		if (srcData == null)
			s = "";
		else if (srcData.length() == 0)
			s = "";
		else {
			BigInteger bi_passwd = new BigInteger(srcData.getBytes());
			BigInteger bi_r0 = new BigInteger(SEED);
			s = bi_r0.xor(bi_passwd).toString(RADIX);
		}
		return s;
	}

    
    /**
     * Reverses encrypt by parsing the hex text, XORing with SEED again and turning the bytes back
     * into a string. Null, empty or unparsable input yields an empty string, because any exception
     * in the conversion is caught and dropped.
     */
    public final static String decrypt(String encdata) {
		String s;
		if (encdata == null)
			s = "";
		else if (encdata.length() == 0)
			s = "";
		else {
			BigInteger bi_confuse = new BigInteger(SEED);
			s = "";
			try {
				BigInteger bi_r1 = new BigInteger(encdata, RADIX);
				BigInteger bi_r0 = bi_r1.xor(bi_confuse);
				s = new String(bi_r0.toByteArray());
			} catch (Exception e) {
			}
		}

		return s;
	}
    /**
     * XORs every char with 0x6c, so applying it twice restores the input; null input returns null.
     */
    public static String xorChars(String str){
    	String xored=null;
    	if(str!=null){
    	char[] cc=str.toCharArray();
    	for(int i=0;i<cc.length;i++){
    		cc[i]^=0x6c;// XOR each char with 0x6c
    	}
    	xored=new String(cc);
    	return xored;
    	}
    	else{
    	return xored;
    	}
    }
    /**
     * 描述：创建二维码图片.
     */
    public static Bitmap createQRcodeBitmap(String url) {
    	// Encodes the text as a 200x200 QR matrix, with opaque black for set modules and opaque
    	// white otherwise. Returns null when ZXing cannot encode the input.
    	try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(url,
					BarcodeFormat.QR_CODE, 200, 200);
			
			int width = bitMatrix.width;
			int height = bitMatrix.height;
			System.out.println("bitmap.width="+width);
			System.out.println("bitmap.width="+height);
			int[] pixels = new int[width * height];
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// With the requested square size, x serves as the row and y as the column in
					// both the matrix lookup and the pixel index.
					if (bitMatrix.get(y, x)) {
						pixels[x * width + y] = 0xff000000;
					} else {
						pixels[x * width + y] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}

	}
    
    /**
     * Splits bodyLength bytes starting at pos, laid out as name=value entries each ending in a NUL
     * byte, into parallel lists under the keys name_list and value_list. j holds the absolute
     * start of the current token and temp the relative offset used to size it. For a=1\0b=2\0 at
     * pos 0, the first '=' at i=1 gives name a; the NUL at i=3 gives a value of length 3-1-1=1, so
     * value 1; the lists end as [a, b] and [1, 2].
     */
    public static Map<String, List<String>> get_name_value_list(byte[] dataBuf, int pos, int bodyLength) {
        int index = pos, i, j = index, temp = 0;
        String name = null, value;
        Map<String, List<String>> name_value_map = new HashMap<String, List<String>>();
        List<String> name_list = new ArrayList<String>(), value_list = new ArrayList<String>();

        for (i=0; i<bodyLength; i++) {
            if (dataBuf[index+i] == '=') {               
                name = new String(dataBuf, j, i-temp);
                j = index+i+1;
                temp = i;
            }
            if (dataBuf[index+i] == 0) {
                value = new String(dataBuf, j, i-temp-1);
                j = index+i+1;
                temp = i+1;
                name_list.add(name);
                value_list.add(value);
            }
        }
        name_value_map.put("name_list", name_list);
        name_value_map.put("value_list", value_list);

        return name_value_map;
    }
    
    /**
     * Writes the layout that get_name_value_list reads: names [a, b] and values [1, 2] give
     * a=1\0b=2\0. With value_list null, each name alone becomes name\0, and an empty name list
     * then gives an empty array. Characters outside ASCII are replaced by '?' when encoded.
     */
    public static byte[] compose_name_value_list(List<String> name_list, List<String> value_list) {
        int i;
        String tempStr = "";
        byte[] data = null;

        if (value_list != null) {
            for (i=0; i<name_list.size(); i++) {
                tempStr += (name_list.get(i)+"=") + (value_list.get(i)+"\0");
            }
            try {
                data = tempStr.getBytes("ASCII");
            } catch (UnsupportedEncodingException e) {
                Log.e("In IpCamera.set_params(*) method", e.getMessage());
                e.printStackTrace();
            }
        } else {
            if (!name_list.isEmpty()) {
                for (i=0; i<name_list.size(); i++) {
                    tempStr += name_list.get(i)+"\0";
                }
                try {
                    data = tempStr.getBytes("ASCII");
                } catch (UnsupportedEncodingException e) {
                    Log.e("In IpCamera.compose_name_value_list(*) method", e.getMessage());
                    e.printStackTrace();
                }

            } else
                data = new byte[0];
        }

        return data;
    }
    
	/**
	 * Writes the bitmap as a full-quality JPEG into a per-id folder under SOSOCAM_PATH, creating
	 * the folder if needed. Returns false for any null argument or I/O error. getAbsolutePath
	 * drops the trailing separator, so fileName should start with one, as the names from
	 * curTimeToFileName do.
	 */
	public static boolean savePicture(Bitmap bitmap,String id,String fileName) {
		if (bitmap == null || id == null || fileName == null)
			return false;
		
		boolean isSucceed = false;
		OutputStream outputStream = null;
		String filePath = null;
		try {
			File picPath=new File(ConstantValue.SOSOCAM_PATH+id);
			if(!picPath.exists()){
				picPath.mkdirs();
			}
			filePath = picPath.getAbsolutePath();
			
			File file = new File(filePath + fileName);
			outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			isSucceed = true;
			
		} catch (FileNotFoundException e) {
			isSucceed = false;
			e.printStackTrace();
		} catch (IOException e) {
			isSucceed = false;
			e.printStackTrace();
		}
		return isSucceed;
		
	}

	/**
	 * Loads the icon stored by saveIconPicture for this camera id, or returns null when the folder
	 * or the file is missing.
	 */
	public static Bitmap getIconPicture(String camId){
		Bitmap bit=null;
		File icon=new File(ConstantValue.SOSOCAM_PATH);
		if(icon.exists()){
			String fileName=ConstantValue.SOSOCAM_PATH+camId+".jpg";
			File iconPic=new File(fileName);
			if(iconPic.exists()){
				bit=BitmapFactory.decodeFile(fileName, null);
			}
		}
		return bit;
	}	
	
	/**
	 * Stores a 160x120 thumbnail at JPEG quality 50 as id.jpg directly in SOSOCAM_PATH, where
	 * getIconPicture reads it back. mkdir creates only the last folder, so its parent must already
	 * exist.
	 */
	public static boolean saveIconPicture(Bitmap bitmap, String id) {

		if (bitmap == null)
			return false;
		
		boolean isSucceed = false;
		OutputStream outputStream = null;
		try {
			File iconPath=new File(ConstantValue.SOSOCAM_PATH);
			if(!iconPath.exists()){
				iconPath.mkdir();
			}
			
			String fileName= ConstantValue.SOSOCAM_PATH+id+".jpg";
			
			File file = new File(fileName);
			outputStream = new FileOutputStream(file);
			Bitmap picture=Bitmap.createScaledBitmap(bitmap, 160, 120, false);
			picture.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
			outputStream.flush();
			outputStream.close();
			if((picture!=null)&&(!picture.isRecycled())){
			picture.recycle();
			}
			isSucceed = true;
			
		} catch (FileNotFoundException e) {
			isSucceed = false;
			e.printStackTrace();
		} catch (IOException e) {
			isSucceed = false;
			e.printStackTrace();
		}
		return isSucceed;

	}

	/**
	 * 
	 * 指定id目录下文件数量
	 */
	public static int getFileTotalNum(String id, final String fileSuffix) {
		
		// Counts the entries in the camera's folder under SOSOCAM_PATH. With a suffix, only names
		// that end with it are counted after being lower-cased, so the suffix should be lower
		// case, like SUFFIX_JPG. A missing folder makes listFiles return null, which gives 0.
		int count = 0;

		// id为空直接返回0
		if (id == null)
			return count;

		File picPath=new File(ConstantValue.SOSOCAM_PATH + id);

		File[] picArray = null;
		// 指定过滤类型
		if (fileSuffix != null) 
		{
			FileFilter fileFilter = new FileFilter() 
			{
				public boolean accept(File file) {
					String tmp = file.getName().toLowerCase();
					return tmp.endsWith(fileSuffix);
				}
			};
			picArray=picPath.listFiles(fileFilter);
		}
		else //没有指定类型
		{
			picArray=picPath.listFiles();
		}

		// 文件数组不为空取文件数量
		if (picArray != null) 
		{
			count = picArray.length;
		}

		return count;
	}

	/**
	 * Returns a representative frame of the video at the given path, as getFrameAtTime picks it
	 * when no time is given.
	 */
	public static Bitmap getBitmapsFromVideo(String sdcardDocumentPath) {
		
		MyLog.p(sdcardDocumentPath);
		
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(sdcardDocumentPath);
		Bitmap bitmap=retriever.getFrameAtTime();
		
		return bitmap;
	}

	/**
	 * 
	 * 将当前时间转化为文件名
	 */
	public static String curTimeToFileName(String suffix) {
		// Builds a name of the form /YYYYMMDDhhmmss followed by suffix from the current local
		// time; Time.month counts from zero, hence the +1.
		Time t = new Time();
		t.setToNow();
		return String.format("/%04d%02d%02d%02d%02d%02d"+suffix,
				t.year, t.month+1, t.monthDay,
				t.hour, t.minute, t.second);
	}
	
	/**
	 * 根据alarm type属性返回对应的名称
	 */
	public static String alarmType(int type,String src[]){
		// Joins the labels of the bits set in type: bit k selects src[k], so src needs an entry
		// for every bit up to the highest set one. For type 5 the loop visits tem 1, 2 and 4 and
		// appends src[0] and src[2], then the final two characters of the last separator are cut
		// off. A type of 0 or below gives an empty string.
		StringBuffer alarm=new  StringBuffer();
		int tem=1,i=1;
		while(tem<=type){
			if((tem&type)==tem){
				alarm.append(src[i-1]+" & ");
			}
			tem=1<<i;
			i++;
		}
		
		return alarm.substring(0, ((alarm.length()<2)?0:alarm.length()-2));
	}
}
