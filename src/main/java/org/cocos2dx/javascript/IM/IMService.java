/*
 * Extends JCommonService and overrides nothing, so it behaves exactly like the base service.
 */
package org.cocos2dx.javascript.IM;

import cn.jpush.android.service.JCommonService;

public class IMService extends JCommonService {
}
