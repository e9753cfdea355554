/*
 * Exercises DataCacher in onCreate by loading the cache, reading a missing key, adding an entry,
 * reading it back, then saving.
 */
package test;

import android.app.Activity;
import android.os.Bundle;

import com.prisavo.tools.DataCacher;

public class TestAcitivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			DataCacher dataCacher =DataCacher.getDataCacher(this);
			// Loading comes before any lookup so that stored entries are visible.
			dataCacher.initCacheData();
			String result=null;
			result=dataCacher.getCacheData("http://www.baidu.com2");//没有数据
			dataCacher.addCacheData("http://www.baidu.com2", "fdifu3243");
			result=dataCacher.getCacheData("http://www.baidu.com2");//有数据刚插入的
			dataCacher.saveCacheData();
	}
}
