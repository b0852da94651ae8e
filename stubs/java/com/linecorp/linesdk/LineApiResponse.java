// Stand-in for the LINE SDK (LineApiResponse) in this project: its data, none on error.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R data;

    public LineApiResponse(R data) {
        this.data = data;
    }

    /**
     * No data gives null; the LINE SDK throws NoSuchElementException.
     */
    public R getResponseData() {
        return data;
    }
}
