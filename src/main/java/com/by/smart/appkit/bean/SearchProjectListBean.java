/*
 * Pairs a key string with a PageBean made of a page index and a page size; unlike the other
 * holders here it has no result code or message, and neither class checks values, so a zero or
 * negative page size is stored as given.
 */
package com.by.smart.appkit.bean;

public class SearchProjectListBean {

    private String key;
    private PageBean page;

    public String getKey() {
        return key;
    }

    public PageBean getPage() {
        return page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public static class PageBean {
        private int page_index;
        private int page_size;

        public int getPage_index() {
            return page_index;
        }

        public int getPage_size() {
            return page_size;
        }

        public void setPage_index(int page_index) {
            this.page_index = page_index;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }
    }
}
