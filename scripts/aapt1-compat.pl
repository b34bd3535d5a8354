#!/usr/bin/perl
# aapt1-compat.pl RES_DIR...
# Rewrites unpacked AAR res/ folders, which were made for aapt2 and linked against a newer SDK, so that Debian's
# aapt v1 with the API 29 framework-res.apk accepts them. Each rule was needed by some androidx/material AAR.
use strict; use warnings;
use File::Find; use File::Path qw(remove_tree);

sub slurp { my ($f) = @_; open(my $h, '<', $f) or die "$f: $!"; local $/; my $t = <$h>; close $h; $t }
sub spew  { my ($f, $t) = @_; open(my $h, '>', $f) or die "$f: $!"; print $h $t; close $h }

for my $res (@ARGV) {
  # 1. drop configurations for API 30+ (values-v31, color-v31, ...): they name framework resources that API 29
  #    lacks (@android:color/system_*, android:lStar). Robolectric on SDK 35 falls back to the unversioned ones.
  opendir(my $d, $res) or die "$res: $!";
  for my $sub (readdir $d) { remove_tree("$res/$sub") if $sub =~ /-v(3\d|[4-9]\d|\d{3,})(-|$)/ }
  closedir $d;

  my @files;
  find(sub { push @files, $File::Find::name if /\.xml$/ && $File::Find::dir !~ m{/raw[^/]*$} }, $res);
  my $is_values = qr{/values[^/]*/[^/]+$};

  # 2. aapt2 <macro name="m">body</macro>: inline every @macro/m, drop the definitions (material >= 1.8)
  my %macro;
  for my $f (grep { /$is_values/ } @files) {
    my $t = slurp($f);
    while ($t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
  }
  my $expand = sub { my ($name, $where) = @_; exists $macro{$name} or die "$where: unknown macro $name\n"; $macro{$name} };
  for (1 .. 5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([\w.]+)}{$expand->($1, "macro $k")}ge } }

  for my $f (@files) {
    my $t = slurp($f); my $o = $t;
    if (%macro) {
      $t =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
      $t =~ s{\@macro/([\w.]+)}{$expand->($1, $f)}ge;
    }
    if ($f =~ $is_values) {
      # 3. <id name="x"/>  ->  <item type="id" name="x"/>                            (lifecycle, savedstate)
      $t =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      # 4. no format on a framework attribute inside a declare-styleable              (constraintlayout)
      $t =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      $t =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
      # 5. a fraction in <dimen>  ->  <item type="dimen">                              (material >= 1.6)
      $t =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>}{<item name="$1" type="dimen">$2</item>}g;
      # 6. android:lStar (API 31) leaves the styleables; androidx.core's own lStar attr stays (core >= 1.7);
      #    gen-library-r.pl points ColorStateListItem_android_lStar at ColorStateListItem_lStar
      $t =~ s{\s*<attr\s+name="android:lStar"\s*/>}{}g;
    } else {
      # 7. forward reference "@id/x" (declared further down) -> "@+id/x"              (material layouts)
      $t =~ s{"\@id/}{"\@+id/}g;
      # 6b. android:lStar="..." in a color state list -> app:lStar
      if ($t =~ s{android:lStar=}{app:lStar=}g) {
        $t =~ s{(xmlns:android="[^"]*")}{$1 xmlns:app="http://schemas.android.com/apk/res-auto"} unless $t =~ /xmlns:app=/;
      }
    }
    spew($f, $t) if $t ne $o;
  }
}
