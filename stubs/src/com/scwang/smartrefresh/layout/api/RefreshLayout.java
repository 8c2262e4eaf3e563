// Stand-in for the SmartRefreshLayout library's refresh-layout interface handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();
}
