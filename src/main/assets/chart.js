// Draws the bar charts of the dashboard pages into the table #chart.
// rows: [label, value, value as shown, value, value as shown, ...], one bar a series;
// series: the series' names; size: the chart's width and height, then the page's.
var COLORS = ['#33b5e5', '#99cc00', '#ffbb33'];

function draw(rows, series, size) {
    document.body.style.cssText = 'margin:0;background:#000;color:#888;font:10px sans-serif;width:' + size[2] + ';height:' + size[3];
    var chart = document.getElementById('chart');
    chart.style.cssText = 'margin:auto;width:' + size[0] + ';height:' + size[1];
    var max = 1;
    rows.forEach(function (row) {
        for (var i = 1; i < row.length; i += 2) max = Math.max(max, row[i]);
    });
    var bars = chart.insertRow(), labels = chart.insertRow(), legend = chart.insertRow();
    var height = chart.clientHeight - 30;
    rows.forEach(function (row) {
        var cell = bars.insertCell();
        cell.style.cssText = 'vertical-align:bottom;text-align:center;white-space:nowrap';
        for (var i = 1; i < row.length; i += 2) {
            var bar = document.createElement('div');
            bar.title = series[(i - 1) / 2] + ': ' + row[i + 1];
            bar.style.cssText = 'display:inline-block;width:8px;margin:0 1px;background:' + COLORS[(i - 1) / 2]
                    + ';height:' + Math.round(row[i] * height / max) + 'px';
            cell.appendChild(bar);
        }
        labels.insertCell().textContent = row[0];
    });
    var names = legend.insertCell();
    names.colSpan = rows.length;
    series.forEach(function (name, i) {
        names.innerHTML += '<span style="color:' + COLORS[i] + '">&#9632; ' + name + '</span> ';
    });
}
