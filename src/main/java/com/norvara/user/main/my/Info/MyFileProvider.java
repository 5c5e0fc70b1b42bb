/*
 * Extends the AndroidX FileProvider without adding or overriding any behaviour.
 */
package com.norvara.user.main.my.Info;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
