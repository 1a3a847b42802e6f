// Stand-in for the HelloDaemon library's keep-alive base service (com.xdandroid.hellodaemon), which
// no registry serves. It is a plain Service: BleServie extends it and overrides onBind/onCreate only.
package com.xdandroid.hellodaemon;

import android.app.Service;

/**
 * Empty here, unlike HelloDaemon's AbsWorkService, which declares abstract work methods for
 * subclasses to implement.
 */
public abstract class AbsWorkService extends Service {
}
